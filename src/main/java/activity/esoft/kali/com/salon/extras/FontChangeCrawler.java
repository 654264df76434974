/*
 * Loads one font file from the app's assets and applies it, depth-first, to every text view under
 * a given view group.
 */
package activity.esoft.kali.com.salon.extras;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontChangeCrawler {

    /**
     * Created once in the constructor and shared by every view it is applied to.
     */
    private Typeface typeface;

    public FontChangeCrawler(AssetManager assets, String assetsFontFileName) {
        typeface = Typeface.createFromAsset(assets, assetsFontFileName);
    }

    /**
     * Sets the typeface on every TextView (Buttons and EditTexts included) in the tree.
     */
    public void replaceFonts(ViewGroup viewTree) {
        // Only the views present at the time of the call are changed; views added later keep their
        // own font until this runs again.
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}
