/*
 * Shows text in which runs of eleven digits and one chosen phrase become clickable styled spans,
 * and reports taps to a single listener with the matched string and whether it was a number.
 * Settings come from XML attributes in the three-argument constructor or from chainable setters.
 * They take effect only when setText or build rebuilds the spannable through zhuanHuanTelUrl. That
 * rebuild also stores the numbers it found in list, which onTouchEvent reads to map a touch offset
 * back onto the same ranges.
 */
package com.telreza.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableTextView extends TextView {
    /**
     * Raw text and phrase are kept so build can run the styling again; setText stores an empty
     * string in place of null or the literal string "null".
     */
    private CharSequence text;
    private String textSelect;

    private boolean isHaveUnderline;
    private boolean isFilterPhoneNumber;
    private int selectDesColor;
    private int selectNumColor;
    private Context context;

    /**
     * Holds the numbers found by the most recent filtering pass and is shared by the span builder
     * and onTouchEvent; it stays null until filtering has run once.
     */
    private List<String> list;

    /**
     * No attributes are read here, so underline and number filtering stay false and both colors
     * stay 0 until the setters change them.
     */
    public SpannableTextView(Context context) {
        super(context);
        this.context = context;
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpannableTextView);
        if (typedArray != null) {
            text = typedArray.getString(R.styleable.SpannableTextView_contentText);
            textSelect = typedArray.getString(R.styleable.SpannableTextView_textSelect);
            // Defaults when the attribute is absent: underline on, number filtering off, both
            // colors blue.
            isHaveUnderline = typedArray.getBoolean(R.styleable.SpannableTextView_haveUnderline, true);
            isFilterPhoneNumber = typedArray.getBoolean(R.styleable.SpannableTextView_filterPhoneNumber, false);

            selectNumColor = typedArray.getColor(R.styleable.SpannableTextView_selectNumColor, Color.BLUE);
            selectDesColor = typedArray.getColor(R.styleable.SpannableTextView_selectDesColor, Color.BLUE);

            typedArray.recycle();
        }
        setText(text, textSelect);
    }

    public void setText(CharSequence text, String textSelect) {
        // The literal string "null" is handled the same as a null reference and shows as empty
        // text.
        if (text == null || "null".equals(text)) {
            this.text = "";
        } else {
            this.text = text;
        }
        if (textSelect == null || "null".equals(textSelect)) {
            this.textSelect = "";
        } else {
            this.textSelect = textSelect;
        }

        // The stored text is cast to String, so a CharSequence of any other type, such as a
        // Spanned, throws ClassCastException here.
        SpannableString s = zhuanHuanTelUrl((String) this.text);
        if (s == null) {
            super.setText(this.text, BufferType.NORMAL);
        } else {
            super.setText(s, BufferType.NORMAL);
        }
    }

    public void setText(String text) {
        setText(text, this.textSelect);
    }

    /**
     * Like the other setters, this only stores the value; call build or setText afterwards to
     * restyle the text.
     */
    public SpannableTextView setTextSelect(String textSelect) {
        this.textSelect = textSelect;
        return this;
    }


    public SpannableTextView setIsFilterPhoneNumber(boolean isFilterPhoneNumber) {
        this.isFilterPhoneNumber = isFilterPhoneNumber;
        return this;
    }

    public SpannableTextView setSelectDesColor(@ColorInt int selectDesColor) {
        this.selectDesColor  =  selectDesColor;
        return this;
    }

    public SpannableTextView setSelectNumColor(@ColorInt int selectNumColor){
        this.selectNumColor = selectNumColor;
        return this;
    }

    public void build(){
        setText(text,textSelect);
    }

    /**
     * 设置是否有下划线
     */
    public SpannableTextView setIsHaveUnderline(boolean isHaveUnderline){
        this.isHaveUnderline = isHaveUnderline;
        return this;
    }

    // 将11位数字和选中文字设置为可点击的样式
    private SpannableString zhuanHuanTelUrl(String originalText) {
        // Example: with filtering on, "call 13800138000 now" gives one match starting at index 5,
        // so its span covers 5 to 16; the phrase span is added only if the phrase occurs, and only
        // at its first occurrence.
        SpannableString spannableStr = new SpannableString(originalText);
        if (isFilterPhoneNumber) {
            list = getNumberList(originalText);
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    final int finalI = i;
                    ClickableSpan c = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(selectNumColor);
                            ds.setUnderlineText(isHaveUnderline);
                        }

                        @Override
                        public void onClick(View widget) {
                            // finalI captures the loop index, so the click reports the number at
                            // that position in list.
                            if (selectListener != null)
                                selectListener.doOnSelectClick(list.get(finalI), true);
                        }
                    };
                    // The start comes from indexOf, so a number that appears twice is styled only
                    // at its first position; the end is start plus 11 because each match is
                    // exactly eleven digits.
                    spannableStr.setSpan(c, originalText.indexOf(list.get(i)),
                            originalText.indexOf(list.get(i)) + 11,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }

        }

        if (textSelect != null && textSelect.length() > 0 && originalText.contains(textSelect)) {
            spannableStr.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(selectDesColor);
                    ds.setUnderlineText(isHaveUnderline);
                }

                @Override
                public void onClick(View widget) {
                    if (selectListener != null)
                        selectListener.doOnSelectClick(textSelect, false);
                }
            }, originalText.indexOf(textSelect), originalText.indexOf(textSelect) + textSelect.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return spannableStr;

    }

    private List<String> getNumberList(CharSequence sequence) {
        List<String> phoneNumList = new ArrayList<>();
        // Each match is a run of exactly eleven digits, found left to right without overlap: a run
        // of 23 digits gives matches at 0 to 10 and 11 to 21 and leaves the last digit out.
        String patternString = "(\\d{11})";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(sequence);
        while(matcher.find()){
            phoneNumList.add(matcher.group(1));
        }
        return phoneNumList;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable()) {
            int action = event.getAction();
            // Both the press and the release are handled, so each of these events can reach the
            // listener.
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                // The touch point is turned into content coordinates by removing the total padding
                // and adding the scroll offset; the layout then gives the line and the character
                // offset under it.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        int phoneNumberStart = getText().toString().indexOf(list.get(i));
                        int phoneNumberEnd = getText().toString().indexOf(list.get(i))+11;
                        // The end bound is inclusive, so for a number spanning 5 to 16, an offset
                        // of 16, just past its last digit, still counts.
                        if (selectListener != null && phoneNumberStart >= 0 && off >= phoneNumberStart && off <= phoneNumberEnd) {
                            selectListener.doOnSelectClick(list.get(i), true);
                        }
                    }
                }

                if (textSelect != null && textSelect.length() > 0) {
                    int selectStart = getText().toString().indexOf(textSelect);
                    int selectEnd = getText().toString().indexOf(textSelect) + textSelect.length();
                    if (selectListener != null && selectStart >= 0 && off >= selectStart && off <= selectEnd) {
                        selectListener.doOnSelectClick(textSelect, false);
                    }
                }

            }

        }

        // Returning false reports the event as not consumed by this view.
        return false;
    }

    /**
     * isPhone is true for eleven-digit matches and false for the chosen phrase.
     */
    public interface SpannableTextViewLisener {
        void doOnSelectClick(String str, boolean isPhone);

    }

    private SpannableTextViewLisener selectListener;

    public void setOnSpannableStringLisener(SpannableTextViewLisener selectListener) {
        this.selectListener = selectListener;
    }

}
