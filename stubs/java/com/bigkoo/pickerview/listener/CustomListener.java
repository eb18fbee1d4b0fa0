// Stand-in for Android-PickerView 4.x: picker callback.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
