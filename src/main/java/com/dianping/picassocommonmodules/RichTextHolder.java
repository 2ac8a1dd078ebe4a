/*
 * Holds one static emoji callback that the text params classes attach to rich text.
 */
package com.dianping.picassocommonmodules;

import com.dianping.richtext.BaseRichTextView;

public class RichTextHolder {

    public static BaseRichTextView.EmojiCallback richTextCallback;

}
