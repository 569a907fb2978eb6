/*
 * Binds a list of TimetableData to timetable rows, one row per entry, showing day, subject, start
 * time, end time and room number. The list can be replaced wholesale through setNewList.
 */
package com.BELVIRIA.school.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.BELVIRIA.school.R;
import com.BELVIRIA.school.data.TimetableData;

import java.util.List;

/**
 * Adapter for the timetable recycler view.
 */
public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.ViewHolder>{
    private List<TimetableData> dataList;
    public TimetableAdapter(List<TimetableData> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public TimetableAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the parent's context, so the adapter stores no Context of its own.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetable_rv_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TimetableAdapter.ViewHolder holder, int position) {
        TimetableData data = dataList.get(position);
        holder.dayTextView.setText(data.getDay());
        // Subject and room number get fixed text labels; day and times are shown exactly as
        // returned.
        holder.subjectTextView.setText("Subject: " +data.getSubject());
        holder.timeFromTextView.setText(data.getTimeFrom());
        holder.timeToTextView.setText(data.getTimeTo());
        holder.roomNoTextView.setText("Room No: "+data.getRoomNo());

    }

    /**
     * Swaps the list reference rather than copying it. notifyDataSetChanged then rebinds every
     * visible row, since no item-level change is reported.
     */
    public void setNewList(List<TimetableData> newList) {
        dataList = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Static, so holders keep no reference to the adapter; views are found once and reused on each
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView subjectTextView, timeFromTextView, timeToTextView, roomNoTextView,dayTextView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dayTextView = itemView.findViewById(R.id.dayTextView);
            subjectTextView = itemView.findViewById(R.id.subjectTextView);
            timeFromTextView = itemView.findViewById(R.id.timeFromTextView);
            timeToTextView = itemView.findViewById(R.id.timeToTextView);
            roomNoTextView = itemView.findViewById(R.id.roomNoTextView);

        }
    }
}
