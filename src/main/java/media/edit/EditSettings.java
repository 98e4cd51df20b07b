/*
 * Carries editor settings as public mutable fields with no logic or validation of its own; when an
 * instance is serialized, every non-null object held in its fields is written along with it, so
 * those types take part in serialization too.
 */
package media.edit;

import app.ui2.ServiceHolder;

import com.mobile.eris.activity.BaseActivity;

import java.io.Serializable;

//   ███████╗██████╗ ██╗████████╗███████╗███████╗████████╗████████╗██╗███╗   ██╗ ██████╗ ███████╗
//   ██╔════╝██╔══██╗██║╚══██╔══╝██╔════╝██╔════╝╚══██╔══╝╚══██╔══╝██║████╗  ██║██╔════╝ ██╔════╝
//   █████╗  ██║  ██║██║   ██║   ███████╗█████╗     ██║      ██║   ██║██╔██╗ ██║██║  ███╗███████╗
//   ██╔══╝  ██║  ██║██║   ██║   ╚════██║██╔══╝     ██║      ██║   ██║██║╚██╗██║██║   ██║╚════██║
//   ███████╗██████╔╝██║   ██║   ███████║███████╗   ██║      ██║   ██║██║ ╚████║╚██████╔╝███████║
//   ╚══════╝╚═════╝ ╚═╝   ╚═╝   ╚══════╝╚══════╝   ╚═╝      ╚═╝   ╚═╝╚═╝  ╚═══╝ ╚═════╝ ╚══════╝
// Serializable holder of edit settings.
public final class EditSettings implements Serializable {
    public ServiceHolder      options;
    public BaseActivity       editorConfig;
    /**
     * Width and height are plain ints with no initializer, so both stay zero until a caller
     * assigns them.
     */
    public int                frameWidth;
    public int                frameHeight;
    public int                fps;
    public boolean            loop;
    /** 1 lets the media picker select several files at once. */
    public int                selectionMode;

}
