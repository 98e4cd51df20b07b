/*
 * Shows a top-anchored dialog previewing a puzzle image rebuilt tile by tile. The loaded Bitmap is
 * split into a PuzzleGame.gridRows by gridCols grid. Each cell takes the tile that
 * PuzzleGame.findBitmapAt picks for this tag and a running index, and missing tiles become blank
 * squares. The grid is merged back into one bitmap and shown in an ImageView. Errors are logged,
 * and a failed load does nothing.
 */
package app.ui3;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Array;

import app.callback.ImageLoader;
import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class BlurDialogCallback implements LoadCallback {
    public final PuzzleGame owner;
    public final String tag;
    public final boolean useBackground;

    public BlurDialogCallback(PuzzleGame puzzleGame, String tag, boolean useBackground) {
        this.owner = puzzleGame;
        this.tag = tag;
        this.useBackground = useBackground;
    }

    @Override
    public final void onFailed(Object... args) {
    }

    @Override
    public final void onSuccesfull(Object... args) {
        PuzzleGame puzzleGame = this.owner;
        if (args != null) {
            try {
                Bitmap bitmap = (Bitmap) args[0];
                AlertDialog.Builder builder = new AlertDialog.Builder(puzzleGame.activity, 2132017566);
                Class<Bitmap> cls = Bitmap.class;
                int rows = PuzzleGame.gridRows;
                int cols = PuzzleGame.gridCols;
                // The output grid uses the same static dimensions as the split, so the loops visit
                // each cell once and tileIndex runs row-major from 0 to rows*cols-1; for example,
                // 3x4 gives 0 to 11.
                Bitmap[][] grid = (Bitmap[][]) Array.newInstance(cls, rows, cols);
                ImageLoader imageLoader = ImageLoader.getInstance();
                int splitRows = PuzzleGame.gridRows;
                int splitCols = PuzzleGame.gridCols;
                imageLoader.getClass();
                Bitmap[][] tiles = ImageLoader.splitBitmap(bitmap, splitRows, splitCols);
                // Tiles are treated as squares with the first tile's width. With 3 rows, 4 columns
                // and 100-pixel tiles, rowPixels is 300 and colPixels is 400.
                int width = tiles[0][0].getWidth();
                int rowPixels = PuzzleGame.gridRows * width;
                int colPixels = PuzzleGame.gridCols * width;
                int tileIndex = 0;
                for (int row = 0; row < grid.length; row++) {
                    for (int col = 0; col < grid[0].length; col++) {
                        Bitmap tile = PuzzleGame.findBitmapAt(tiles, this.tag, tileIndex);
                        if (tile == null) {
                            // A blank transparent square of the tile size keeps every cell filled,
                            // so mergeTiles always receives a full grid.
                            tile = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                        }
                        grid[row][col] = tile;
                        tileIndex++;
                    }
                }
                ImageLoader.getInstance().getClass();
                Bitmap merged = ImageLoader.mergeTiles(grid, rowPixels, colPixels);
                ImageView imageView = new ImageView(puzzleGame.activity);
                imageView.setImageBitmap(merged);
                if (this.useBackground) {
                    // The colour resource is applied only when the constructor flag asks for a
                    // background.
                    imageView.setBackgroundColor(puzzleGame.activity.getResources().getColor(2131100820));
                }
                builder.setView(imageView);
                AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = Gravity.TOP;
                // -3 is ~2, so this clears FLAG_DIM_BEHIND and leaves the screen behind the dialog
                // undimmed. The attributes are changed after create, when the window exists, and
                // before show.
                attributes.flags &= -3;
                window.setAttributes(attributes);
                dialog.show();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
