/*
 * Draws the left column of the timetable, one period per entry. Each row shows a label numbered
 * from position plus one and the time text held at index 0 of the entry's array. In edit mode the
 * last row shows delete and add icons, and tapping any row asks for its time to be set. All three
 * actions go to the OnClickDelete listener, and this adapter only reads the list without changing
 * it.
 */
package com.nortator.patriarch.controller.adapter.classtmetable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.utils.Num2CNUtils;
import com.telreza.utils.StringUtils;
import com.telreza.vschoolpatriarch.R;

import java.util.List;

public class LeftAdapter extends RecyclerView.Adapter<LeftAdapter.MyViewHolder>{
    private List<String[]> stringaryList;
    private Context context;
    /**
     * This flag is read at bind time for icon visibility and at click time for row taps, so a
     * change affects taps at once but the icons only after rebinding.
     */
    private boolean canBianji =false;
    public LeftAdapter(List<String[]> stringaryList,Context context){
        this.stringaryList =stringaryList ;
        this.context= context;
    }

    public void setOnClickDelete(OnClickDelete onClickDelete) {
        this.onClickDelete = onClickDelete;
    }

    public void setCanBianji(boolean canBianji) {
        this.canBianji = canBianji;
    }

    private OnClickDelete onClickDelete;
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_left, parent,false);
        MyViewHolder holder=new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Positions start at 0, so row 0 is labelled with the converted form of 1.
        holder.titleText.setText("第"+ Num2CNUtils.cvt(position+1)+"节");
        String s = stringaryList.get(position)[0];

        // An empty time hides the view instead of leaving a blank line; visibility is set in both
        // branches because holders are reused.
        if (StringUtils.isEmpty(s)){
            holder.titletime.setVisibility(View.GONE);
        }else {
            holder.titletime.setVisibility(View.VISIBLE);
            holder.titletime.setText(s);
        }
        // Delete and add appear together, and only on the last row, so the delete callback only
        // ever receives the final position.
        if(position == stringaryList.size()-1&&canBianji){
            holder.iv_delete.setVisibility(View.VISIBLE);
            holder.iv_add.setVisibility(View.VISIBLE);
        }else {
            holder.iv_delete.setVisibility(View.GONE);
            holder.iv_add.setVisibility(View.GONE);
        }


        // Listeners are replaced on each bind, and each one reports the position captured from
        // that bind.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickDelete!=null) {
                    onClickDelete.delete(position);
                }

            }
        });
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps are ignored outside edit mode; the check runs when the row is tapped,
                // not when it is bound.
                if (canBianji) {
                    if (onClickDelete != null) {
                        onClickDelete.setDate(position);
                    }
                }

            }
        });
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickDelete!=null) {
                    onClickDelete.addLine();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stringaryList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView titleText,titletime ;
        ImageView iv_delete,iv_add ;
        RelativeLayout view ;
        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            titleText=itemView.findViewById(R.id.titleText);
            titletime= itemView.findViewById(R.id.titletime);
            iv_delete= itemView.findViewById(R.id.iv_delete);
            iv_add= itemView.findViewById(R.id.iv_add);
        }
    }
    /**
     * Callback for the three edit actions; while none is set, taps on the icons and rows do
     * nothing.
     */
    public interface OnClickDelete{
        void delete(int position);
        void setDate(int position) ;

        void addLine();
    }

}
