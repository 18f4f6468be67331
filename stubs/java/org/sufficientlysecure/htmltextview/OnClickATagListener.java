// Stand-in for the unserved html-textview 4.0: written from this app's callers; only the members they use.
package org.sufficientlysecure.htmltextview;

import android.view.View;

/**
 * Told when a link in an HtmlTextView is tapped.
 */
public interface OnClickATagListener {

    /**
     * spannedText is the link's visible text, href its target (null when the tag had none).
     * Returning true means the tap was handled; false lets the link open as usual.
     */
    boolean onClick(View widget, String spannedText, String href);
}
