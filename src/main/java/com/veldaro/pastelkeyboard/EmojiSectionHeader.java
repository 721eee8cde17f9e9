/*
 * View holder for emoji list section headers, exposing a TextView field.
 */
package com.veldaro.pastelkeyboard;

import android.view.View;
import android.widget.TextView;

import com.veldaro.adapter.EmojiListAdapter;

public class EmojiSectionHeader extends EmojiListAdapter.ViewHolder{

    public TextView textView;

    public EmojiSectionHeader(View view) { super(view);}
}
