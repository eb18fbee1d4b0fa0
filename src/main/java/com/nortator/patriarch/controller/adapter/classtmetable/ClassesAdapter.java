/*
 * Draws the timetable body, where each list entry is one period row. The row's array holds seven
 * day cells at indexes 1 to 7; index 0 is not read here. onBindViewHolder rebuilds the row's cells
 * inside the holder's LinearLayout and reports taps through OnClickSet, passing the row position
 * and a day index from 0 to 6. canBianji only controls whether the last row shows its add view.
 */
package com.nortator.patriarch.controller.adapter.classtmetable;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.utils.StringUtils;
import com.telreza.vschoolpatriarch.R;

import java.util.List;

public class ClassesAdapter extends RecyclerView.Adapter<ClassesAdapter.MyViewHolder>{
    private Activity context ;
    private List<String[]> stringaryList;
    public void setOnClickSet(OnClickSet onClickSet) {
        this.onClickSet = onClickSet;
    }

    private OnClickSet onClickSet;
    /**
     * The editing flag is read only during binding, so the adapter must be refreshed after a
     * change before the add view updates.
     */
    public void setCanBianji(boolean canBianji) {
        this.canBianji = canBianji;
    }

    private  boolean canBianji =false;
    public ClassesAdapter(Activity context ,List<String[]> stringaryList){
        this.context = context ;
        this.stringaryList = stringaryList ;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_metting, parent,false);
        MyViewHolder holder=new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String[] strings = stringaryList.get(position);

            // Holders are recycled, so the old cells are removed first; otherwise each bind would
            // append another seven cells.
            holder.ll_meetview.removeAllViews();
            for (int day=0;day<7;day++) {
                View cellView = LayoutInflater.from(context).inflate(R.layout.meeting_add_view_two, null);
                final TextView textView = cellView.findViewById(R.id.view_tow);
                textView.setBackground(context.getResources().getDrawable(R.drawable.shape_twoextwo1));
                // Day 0 reads strings[1] and day 6 reads strings[7], so every row array needs at
                // least eight entries or this line throws ArrayIndexOutOfBoundsException.
                String s = strings[day+1];

                if (StringUtils.isEmpty(s)){
                    textView.setText("");
                }else {
                    textView.setText(s);
                }
                // The day index is stored in the tag and cast back to Integer in the listener,
                // while position is captured from this bind.
                textView.setTag(day);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickSet!=null) {
                            onClickSet.setClasses(position, (Integer) textView.getTag());
                        }
                    }
                });
                holder.ll_meetview.addView(cellView);
            }


        // Only the final row, and only in edit mode, shows the add view; with 5 rows that is
        // position 4.
        if(position == stringaryList.size()-1&&canBianji){
            holder.addview.setVisibility(View.VISIBLE);
        }else {
            holder.addview.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return stringaryList.size();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{
        LinearLayout ll_meetview;
        View addview ;
        public MyViewHolder(View itemView) {
            super(itemView);
            ll_meetview= itemView.findViewById(R.id.view);
            addview= itemView.findViewById(R.id.addview);
        }
    }
    public interface OnClickSet{
        void setClasses(int position,int days);
    }
}
