/*
 * Hosts the error-tag screen. It reads a serialized NewErrorBookPaiMsgBean from the launch extras
 * and hands it to an ErrorTagFragment placed in the container, so the activity itself keeps only a
 * title and a back button.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.controller.fragment.ErrorTagFragment;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;

public class NewErrorBookTagActivity extends BaseActivity {

    private ImageView ivFinish;
    private TextView tvChange;
    private FrameLayout flContainer;
    private NewErrorBookPaiMsgBean resultsBean;

    @Override
    public int bindLayout() {
        return R.layout.activity_error_tag;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
        }
    }

    @Override
    public void initData(Context mContext) {

    }

    @Override
    public void initParms(Bundle parms) {
        // getSerializable returns null when the extra is absent, and the value is passed on to the
        // fragment unchanged.
        resultsBean = (NewErrorBookPaiMsgBean) parms.getSerializable("resultsBean");
    }

    @Override
    public void initView(View view) {
        TextView tv_title = $(R.id.tv_title);
        tvChange = $(R.id.tv_change);
        ivFinish = $(R.id.iv_finish);
        flContainer = $(R.id.fl_container);
        tv_title.setText("错题标签");
        tvChange.setVisibility(View.GONE);
        // This relies on initParms having already run, because newInstance receives resultsBean
        // directly, and the transaction adds the fragment rather than replacing one.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, ErrorTagFragment.newInstance(resultsBean)).commit();
    }

    @Override
    public void setListener() {
        ivFinish.setOnClickListener(this);
    }
}
