package com.gallevik;

import android.content.Context;

import java.io.File;

/**
 * Holds the VNN handle of the current effect mode and the result arrays VnnDrawer reads: the
 * masks (imageArr), the toon pictures (disneyDataArr) and the 3D-game pictures with their masks
 * (game3dDataArr, game3dMaskDataArr). mVnnID is -1 while no model is loaded.
 */
public class VNNHelper {
    public final Context context;
    public int mVnnID = -1;
    public VNN.VNN_ImageArr imageArr = new VNN.VNN_ImageArr();
    public VNN.VNN_ImageArr disneyDataArr = new VNN.VNN_ImageArr();
    public VNN.VNN_ImageArr game3dDataArr = new VNN.VNN_ImageArr();
    public VNN.VNN_ImageArr game3dMaskDataArr = new VNN.VNN_ImageArr();

    public VNNHelper(Context context) {
        this.context = context;
    }

    /** The models of effectMode load from the app's "vnn" folder; a handle already held is freed first. */
    public void createModels(int effectMode) {
        if (mVnnID != -1) {
            VNN.destroy(mVnnID);
        }
        File dir = new File(context.getFilesDir(), "vnn");
        mVnnID = VNN.create(effectMode, dir.getAbsolutePath());
    }

    /**
     * Runs the mode's model on image. Mode 2 fills the masks and toon pictures, mode 3 the game
     * pictures and their masks, the others the masks. Without a model every array stays empty.
     */
    public void apply(int effectMode, VNN.VNN_Image image, Object faceData) {
        if (mVnnID == -1) {
            imageArr.imgsNum = 0;
            disneyDataArr.imgsNum = 0;
            game3dDataArr.imgsNum = 0;
            game3dMaskDataArr.imgsNum = 0;
            return;
        }
        if (effectMode == 2) {
            VNN.apply(mVnnID, effectMode, image, imageArr, disneyDataArr);
        } else if (effectMode == 3) {
            VNN.apply(mVnnID, effectMode, image, game3dDataArr, game3dMaskDataArr);
        } else {
            VNN.apply(mVnnID, effectMode, image, imageArr);
        }
    }

    public void destroyVNN(int effectMode) {
        if (mVnnID != -1) {
            VNN.destroy(mVnnID);
        }
    }

    public void resetIds() {
        mVnnID = -1;
        imageArr.imgsNum = 0;
        disneyDataArr.imgsNum = 0;
        game3dDataArr.imgsNum = 0;
        game3dMaskDataArr.imgsNum = 0;
    }

    /** A width x height RGB picture of one colour (ARGB int, alpha dropped), 3 bytes a pixel. */
    public byte[] toRgbData(int color, int width, int height) {
        byte[] data = new byte[width * height * 3];
        byte r = (byte) ((color >> 16) & 0xFF);
        byte g = (byte) ((color >> 8) & 0xFF);
        byte b = (byte) (color & 0xFF);
        for (int i = 0; i < data.length; i += 3) {
            data[i] = r;
            data[i + 1] = g;
            data[i + 2] = b;
        }
        return data;
    }
}
