/*
 * Shows one error-book entry in a ResultFragment under a fixed title and closes on the back icon.
 * initParms reads the bean, initView places the fragment, and setListener then wires the close
 * icon that initView looked up.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.controller.fragment.ResultFragment;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;

public class ResultActivity extends BaseActivity implements ResultFragment.FragmentInterface {
    private ImageView ivFinish;
    private NewErrorBookPaiMsgBean response;
    private boolean isFirst=true;

    @Override
    public int bindLayout() {
        return R.layout.activity_result;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // The "response" extra must hold a NewErrorBookPaiMsgBean or be absent; if it is absent,
        // null goes on to the fragment, and any other type makes the cast throw.
        response= (NewErrorBookPaiMsgBean) parms.getSerializable("response");
    }



    @Override
    public void initView(View view) {
        TextView tvTitle= $(R.id.tv_title);
        TextView tv_change= $(R.id.tv_change);
        ivFinish= $(R.id.iv_finish);
        tvTitle.setText("错题内容");
        tv_change.setVisibility(View.GONE);
        // The fragment is set at most once per activity instance; one restored after a recreation
        // is replaced at once, before it draws, so the container holds one.
        if (isFirst){
            isFirst=false;
            // commitNow runs the transaction at once, so the fragment is attached before initView
            // returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,ResultFragment.newInstance(response, "")).commitNow();
        }
    }

    @Override
    public void initData(Context mContext) {

    }

    @Override
    public void setListener() {
        // ivFinish is only assigned in initView, so initView must run before this method.
        ivFinish.setOnClickListener(this);

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void callback(NewErrorBookPaiMsgBean bean) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
