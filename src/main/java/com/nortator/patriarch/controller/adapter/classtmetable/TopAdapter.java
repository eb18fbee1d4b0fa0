/*
 * Shows the timetable's header strings, one TextView for each entry of the list given at
 * construction. The item count follows the list's size.
 */
package com.nortator.patriarch.controller.adapter.classtmetable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;

import java.util.List;

public class TopAdapter extends RecyclerView.Adapter<TopAdapter.MyViewHolder>{
    /**
     * The list is held by reference, so changes to it appear only after the adapter is notified.
     */
    private List<String> topStrList;
    private Context context;
    public TopAdapter(List<String> topStrList,Context context){
        this.topStrList =topStrList ;
        this.context= context;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_top, parent,false);
        MyViewHolder holder=new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each position maps directly to its list entry, and the header cells have no click
        // handling.
        holder.titleText.setText(topStrList.get(position));
    }

    @Override
    public int getItemCount() {
        return topStrList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView titleText ;
        public MyViewHolder(View itemView) {
            super(itemView);
            titleText=itemView.findViewById(R.id.titleText);
        }
    }
}
