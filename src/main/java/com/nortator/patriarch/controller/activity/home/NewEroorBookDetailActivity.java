/*
 * Shows the detail of one wrong-answer entry, identified by the "studentQuestionId" extra. The
 * entry is fetched from the server, stored in the shared G.bean and passed to two pager fragments:
 * the result fragment and the tag fragment. Two buttons open the similar-question page and the
 * course video; each is visible only when its id is not "0" and the first tab is selected. The
 * more menu deletes the entry or marks it as mastered after a confirmation dialog. Any change sets
 * is_jc, which finishActivity returns to the caller with result code 888.
 */
package com.nortator.patriarch.controller.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.network.HttpNetWork;
import com.telreza.network.bean.ResponseData;
import com.telreza.network.bean.ResultCallback;
import com.telreza.network.utils.LoginDialog;
import com.telreza.store.sp.SPUtils;
import com.telreza.utils.G;
import com.telreza.utils.PpwDesDialogUtils;
import com.telreza.utils.ToastUtils;
import com.telreza.view.CustomViewPager;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.controller.activity.personal.VideoPlayActivity;
import com.nortator.patriarch.controller.adapter.XLFragmentPagerAdapter;
import com.nortator.patriarch.controller.base.BaseActivity;
import com.nortator.patriarch.controller.fragment.ErrorTagFragment;
import com.nortator.patriarch.controller.fragment.ResultFragment;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;

import java.util.ArrayList;
import java.util.List;

public class NewEroorBookDetailActivity extends BaseActivity implements View.OnClickListener,
        ResultFragment.FragmentInterface {

    /**
     * Tab titles, in the same order as the fragments added in setupWithViewPager: index 0 is the
     * result fragment and index 1 is the tag fragment. onTabSelected relies on position 0 being
     * the content tab.
     */
    private String[] mTitles = { "错题内容", "错题标签"};
    private TabLayout tlDetail;
    private TextView tvLikeQuestion,tvTeacherClass;
    private ImageView ivFinish,ivMore;
    private CustomViewPager mViewPager;
    private String studentQuestionId;
    private String token;
    /**
     * "0" means the entry has no linked course; initView and onTabSelected hide the course button
     * in that case.
     */
    private String miniCourseId = "0";
    /**
     * "0" means there is no question to find similar items for; the similar-question button is
     * then hidden.
     */
    private String questionId = "0";
    private ResultFragment resultFragment;
    private ErrorTagFragment errorTagFragment;
    /**
     * Becomes true once the entry is deleted, marked as mastered or reloaded through callback. It
     * is returned to the caller so the caller can tell whether its own list needs refreshing.
     */
    private boolean is_jc = false;
    @Override
    public int bindLayout() {
        return R.layout.activity_new_eroor_book_detail;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void widgetClick(View v) {
        // One Intent serves all branches, but only the similar-question and course cases fill it
        // and start it.
        Intent mIntent = new Intent();
        switch (v.getId()){
            case R.id.iv_finish:
                finishActivity();
                break;
            case R.id.tv_like_question:
                // Builds the similar-question page address from the token read in initView and
                // this question's id. It opens in the shared web activity, with the tab title
                // passed as an extra.
                mIntent.putExtra("url", "https://web.example/checkmistake/similar?" +
                        "token="+token+"&questionId="+questionId);
                mIntent.putExtra("title", "相似题");
                mIntent.setClass(NewEroorBookDetailActivity.this,NewErrorBookBaseWebActivity.class);
                startActivity(mIntent);
                break;
            case R.id.tv_teacher_class:
                mIntent.putExtra("id",miniCourseId);
                mIntent.setClass(NewEroorBookDetailActivity.this, VideoPlayActivity.class);
                startActivity(mIntent);
                break;
            case R.id.iv_more:
                // The download action of the more menu is empty. Delete and mastery each ask for
                // confirmation before any request is sent, and both act only on this screen's
                // studentQuestionId.
                PpwDesDialogUtils.showDialogMore(this, 8, new PpwDesDialogUtils.OnPpwMoreDialogUtilsListener() {
                    @Override
                    public void doOnDownloadClick() {

                    }

                    @Override
                    public void doOnDeleteClick() {
                        PpwDesDialogUtils.showDialogPPw2(mContext, "是否删除选中的试题", "",
                                "删除", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                                    @Override
                                    public void doOnButtonClick() {
                                        getDelete(studentQuestionId);
                                    }
                                });
                    }

                    @Override
                    public void doOnMasterClick() {
                        PpwDesDialogUtils.showDialogPPw2(mContext, "是否已掌握选中的试题", "",
                                "已掌握", true, new PpwDesDialogUtils.OnPpwDesDialogUtilsListener() {
                                    @Override
                                    public void doOnButtonClick() {
                                        getYzw(studentQuestionId);
                                    }
                                });
                    }
                });
                break;
        }

    }

    /**
     * Both the close icon and the back key come through here, so the caller always receives is_jc
     * under result code 888, whichever way the user leaves.
     */
    private void finishActivity() {
        Intent mIntent = new Intent();
        mIntent.putExtra("is_jc",is_jc);
        setResult(888,mIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void initParms(Bundle parms) {
        // Expects the launching intent to carry extras. The two optional ids fall back to "0" when
        // absent, and that hides their buttons.
        studentQuestionId = getIntent().getExtras().getString("studentQuestionId");
        miniCourseId = getIntent().getExtras().getString("miniCourseId","0");
        questionId = getIntent().getExtras().getString("questionId","0");

    }

    @Override
    public void initView(View view) {
        tlDetail = findViewById(R.id.tl_detail);
        tvLikeQuestion = findViewById(R.id.tv_like_question);
        tvTeacherClass = findViewById(R.id.tv_teacher_class);
        ivFinish = findViewById(R.id.iv_finish);
        ivMore = findViewById(R.id.iv_more);
        mViewPager = findViewById(R.id.vp_detail);
        // Falls back to an empty string when no token was saved; the token is only used in the
        // similar-question address.
        token = (String) SPUtils.get(NewEroorBookDetailActivity.this,"token","");
        // Sets the starting visibility to match tab 0, before any tab has been selected.
        if ("0".equals(miniCourseId)){
            tvTeacherClass.setVisibility(View.GONE);
        }
        if ("0".equals(questionId)){
            tvLikeQuestion.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData(Context mContext) {
        getData();
    }

    @Override
    public void setListener() {
        ivMore.setOnClickListener(this);
        ivFinish.setOnClickListener(this);
        tvLikeQuestion.setOnClickListener(this);
        tvTeacherClass.setOnClickListener(this);
    }

    /**
     * Called by ResultFragment through FragmentInterface. It flags the data as changed and fetches
     * the entry again, so both fragments are rebuilt from the server copy.
     */
    public void callback( NewErrorBookPaiMsgBean bean) {
        is_jc = true;
        getData();

    }

    /**
     * Adds one tab per title; each successful getData call runs this again.
     */
    private void addTabToTabLayout() {
        for (int i = 0; i < mTitles.length; i++) {
            tlDetail.addTab(tlDetail.newTab().setText(mTitles[i]));
        }
    }


    /**
     * ViewPager与 tabs 绑定
     */
    private void setupWithViewPager(NewErrorBookPaiMsgBean bean) {
        // If a previous load already created fragments, the new bean is pushed into them first.
        // Fresh fragment instances and a new adapter are then built regardless.
        List<Fragment> mFragments = new ArrayList<Fragment>();
        if (resultFragment!=null){
            resultFragment.updataBean(bean);
            errorTagFragment.updataBean(bean);
        }
        resultFragment = ResultFragment.newInstance(bean,studentQuestionId);
        errorTagFragment = ErrorTagFragment.newInstance(bean);
        mFragments.add(resultFragment);
        mFragments.add(errorTagFragment);

        XLFragmentPagerAdapter adapter = new XLFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addTitlesAndFragments(mTitles, mFragments);
        mViewPager.setAdapter(adapter);
        tlDetail.setupWithViewPager(mViewPager);
        // Position 0 shows each button only when its id is not "0"; every other tab hides both.
        // Example: with miniCourseId "0" and questionId "12", tab 0 shows only the
        // similar-question button and tab 1 shows neither.
        tlDetail.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (tab.getPosition() == 0){
                    if ("0".equals(miniCourseId)){
                        tvTeacherClass.setVisibility(View.GONE);
                    }else {
                        tvTeacherClass.setVisibility(View.VISIBLE);
                    }
                    if ("0".equals(questionId)){
                        tvLikeQuestion.setVisibility(View.GONE);
                    }else {
                        tvLikeQuestion.setVisibility(View.VISIBLE);
                    }

                }else {
                    tvLikeQuestion.setVisibility(View.GONE);
                    tvTeacherClass.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    /**
     *  获取错题本详细数据
     */
    private void getData() {
        // Posts studentQuestionId as a form parameter. The params string starts with "&" and is
        // passed as the last argument of the call.
        final String url = "https://api.example/app/question/findQuestionByMistakeId";
        String params="&studentQuestionId="+studentQuestionId;
        HttpNetWork.post(this, url, true, "", false, true, new ResultCallback<ResponseData<NewErrorBookPaiMsgBean>>() {
            @Override
            public void onSuccess(ResponseData<NewErrorBookPaiMsgBean> response) {

                addTabToTabLayout();
                // Stamps the returned bean with this screen's id before publishing it in G.bean
                // and handing it to the fragments. This assumes the response carries a non-null
                // result.
                response.getResult().setStudentMistakeId(studentQuestionId);
                G.bean = response.getResult();
               setupWithViewPager(G.bean);


                // Closes the login dialog if the network layer showed it, on success and on
                // failure alike.
                if(LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
            }
            @Override
            public void onFailure(final Exception e) {
                if(LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
                e.printStackTrace();
            }

        } ,params);

    }

    /**
     *  删除
     */
    private void getDelete(String ids) {
        final String url = "https://api.example/app/question/deleteStudentQuestionByIds";
        // Only this entry's single id is sent, although the parameter name is plural.
        String params="&studentQuestionIds="+ids;
        HttpNetWork.post(this, url, true, "", false, true, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> response) {
                // Status 0 means success: the result text is shown, is_jc is set and the screen
                // closes. Any other status shows the server message and keeps the screen open.
                if (response.getStatus() == 0){
                    is_jc = true;
                    ToastUtils.showShort(NewEroorBookDetailActivity.this,response.getResult());
                    finishActivity();
                }else {
                    ToastUtils.showShort(NewEroorBookDetailActivity.this,response.getMessage());
                }

            }
            @Override
            public void onFailure(final Exception e) {
                if(LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
            }

        } ,params);

    }

    /**
     *  已掌握
     */
    private void getYzw(String ids) {
        final String url = "https://api.example/app/question/updateStudentQuestionMasteryByIds";
        // masteryStatus=1 marks the entry as mastered for this single id.
        String params="&studentQuestionIds="+ids+"&masteryStatus=1";
        HttpNetWork.post(this, url, true, "", false, true, new ResultCallback<ResponseData<String>>() {
            @Override
            public void onSuccess(ResponseData<String> response) {
                // Unlike delete, a successful mastery update keeps the screen open; only is_jc
                // records the change for the caller.
                if (response.getStatus() == 0){
                    is_jc = true;
                    ToastUtils.showShort(NewEroorBookDetailActivity.this,response.getResult());
                }else {
                    ToastUtils.showShort(NewEroorBookDetailActivity.this,response.getMessage());
                }

            }
            @Override
            public void onFailure(final Exception e) {
                if(LoginDialog.dialogIsShowIng()) {
                    LoginDialog.dismissDialog();
                }
            }

        } ,params);

    }
}
