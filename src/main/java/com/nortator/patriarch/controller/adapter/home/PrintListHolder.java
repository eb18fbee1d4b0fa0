/*
 * Shows one print job and forwards its two row buttons to a ClickItemButton callback. setData
 * fills in the name, status, creation time and copies-and-sheets text. It shows the print-again
 * button only for printed jobs, and on every bind it rewires both button listeners to the bean now
 * shown.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.BaseViewHolder;
import com.telreza.vschoolpatriarch.R;
import com.nortator.patriarch.model.bean.PrintListBean;

public class PrintListHolder extends BaseViewHolder<PrintListBean>{
    private TextView tv_name; //名称
    private TextView tv_type;//打印状态
    private TextView tv_date;//创建时间
    private TextView tv_printnum;//打印数量
    private TextView tv_delete;
    private TextView tv_printagaon;
    private ClickItemButton clickItemButton;
    public PrintListHolder(ViewGroup parent, ClickItemButton clickItemButton) {
        super(parent, R.layout.item_printlist);
        this.clickItemButton=clickItemButton;
        tv_name = $(R.id.tv_name);
        tv_type = $(R.id.tv_type);
        tv_date = $(R.id.tv_date);
        tv_printnum = $(R.id.tv_printnum);
        tv_delete = $(R.id.tv_delete);
        tv_printagaon= $(R.id.tv_printagaon);
    }

    @Override
    public void setData(PrintListBean data) {
        super.setData(data);
        tv_name.setText(data.getName());
        // A status of 0 means not printed and hides the print-again button; any other status shows
        // it.
        if(data.getStatus()==0){
            tv_type.setText("未打印");
            tv_printagaon.setVisibility(View.GONE);
        }else {
            tv_type.setText("已打印");
            tv_printagaon.setVisibility(View.VISIBLE);
        }
        tv_date.setText(data.getCreateTime());
        // getPaperNum and getNum are joined with fixed text, so 2 and 10 show 2 before the first
        // label and 10 before the second.
        tv_printnum.setText(data.getPaperNum()+"份 共"+data .getNum()+"张");
        // The listeners are replaced on every bind, so a recycled row reports the id of the bean
        // it currently shows; delete passes only that id.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = data.getId();
                clickItemButton.deleteItem(id);
            }
        });
        tv_printagaon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = data.getId();
                // Print-again passes the job's name, its paper count and its id, so the callback
                // can resubmit without looking the row up.
                clickItemButton.printAgain(data.getName(),data.getPaperNum(),id);
            }
        });

    }
    /**
     * Callback for the two row actions; printAgain receives the name, paper count and id, and
     * deleteItem receives only the id.
     */
    public interface ClickItemButton{
        void printAgain(String name, int num,int id);
        void deleteItem(int id);
    }
}
