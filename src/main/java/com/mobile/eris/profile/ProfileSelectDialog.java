/*
 * Shows a picker dialog of Order items on the login screen and confirms the choice when its
 * positive button is pressed. showItemPicker builds the grid and dialog and routes the positive
 * button through ActionClickListener3 with code 0, which calls showConfirmDialog. That method
 * takes the first item whose limit is 2 as the selection and joins the other items' user ids into
 * a comma list for the confirm action. loadPage does nothing.
 */
package com.mobile.eris.profile;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.MultiActionClickListener;
import app.ui4.ActivityTracker;
import app.ui4.GridPager;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.model.Order;

public final class ProfileSelectDialog extends GridPager
{

    public AlertDialog dialog;
    public BaseActivity hostActivity;

    public ProfileSelectDialog()
    {
    }

    /**
     * Example: items with limits 1, 2, 2 and user ids 10, 20, 30 select the second item and give
     * ids "10,30". Only the first limit-2 item is selected, so later ones join the list.
     */
    public static void showConfirmDialog(ProfileSelectDialog profileselectdialog)
    {
        String ids = null;
        Order selected = null;
        StringBuilder builder = null;
        int i = 0;
        try
        {
            for(; i < profileselectdialog.adapter.getCount(); i++)
            {
                Order item = (Order)profileselectdialog.adapter.getItem(i);
                if(selected == null && item.getLimit() != null && item.getLimit().intValue() == 2)
                {
                    selected = item;
                } else
                {
                    if(builder == null)
                        builder = new StringBuilder();
                    builder.append(item.getUserId() + ",");
                }
            }
            // With no limit-2 item, only a toast is shown. With a selection but no other items,
            // ids stays null.
            if(selected != null)
            {
                if(builder != null)
                {
                    // Drops the trailing comma the loop leaves.
                    builder.deleteCharAt(builder.length() - 1);
                    ids = builder.toString();
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(profileselectdialog.hostActivity, 2132017570);
                dialogBuilder.setPositiveButton(AppUtils.getString(2131952484), new MultiActionClickListener(profileselectdialog, 6, selected, ids));
                dialogBuilder.setNegativeButton(AppUtils.getString(2131952468), new DialogActionListener(profileselectdialog, 0));
                dialogBuilder.setMessage(AppUtils.getString(2131952790, selected.getKind()));
                dialogBuilder.create().show();
                return;
            }
            profileselectdialog.hostActivity.showToast(AppUtils.getString(2131952792));
        }
        catch(Exception exception)
        {
            CrashReporter.instance.logError(exception, true);
        }
    }

    public final void showItemPicker(Order aorder[])
    {
        // hostActivity is taken from the tracked LoginActivity. showConfirmDialog uses it later,
        // so showItemPicker has to run first.
        View view = (hostActivity = ActivityTracker.findActivity(LoginActivity.class)).getViewFromLayout(Integer.valueOf(2131558791), null);
        TextView textview = (TextView)view.findViewById(2131364071);
        GridView gridview = (GridView)view.findViewById(2131364070);
        OrderListAdapter listAdapter = new OrderListAdapter(aorder);
        listAdapter.statusLabel = textview;
        adapter = listAdapter;
        gridview.setOnItemClickListener(new ProfileItemClickListener(this, 1));
        attachTo(gridview);
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, 2132017570);
        // The positive button gets a null listener here and is rewired after show(), because
        // getButton returns it only once the dialog is shown. Setting the listener directly means
        // pressing the button does not dismiss the dialog by itself.
        builder.setPositiveButton(AppUtils.getString(2131952469), null);
        builder.setNegativeButton(AppUtils.getString(2131952460), new DismissDialogListener(0));
        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setFlags(32, 32);
        dialog.getWindow().setFlags(0x40000, 0x40000);
        dialog.show();
        dialog.getButton(-1).setOnClickListener(new ActionClickListener3(this, 0));
    }

    @Override
    public final void loadPage(int i)
    {
    }
}
