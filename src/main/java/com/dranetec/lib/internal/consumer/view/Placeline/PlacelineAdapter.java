/*
 * Builds RecyclerView rows for a list of Segments. getItemCount and getItemViewType put two spacer
 * rows around the segments. onCreateViewHolder makes a 48 dp blank View for a spacer or inflates
 * the segment layout. onBindViewHolder maps the adapter position back to a segment index before
 * binding. SegmentViewHolder.bind picks title and detail text by segment kind and formats times
 * and durations through the adapter's helpers. setSelectedPosition only stores the index, so rows
 * must be rebound for the highlight to move.
 */
package com.dranetec.lib.internal.consumer.view.Placeline;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a placeline: a blank spacer, one row per segment (segment i at adapter position i + 1),
 * and a blank spacer again, so the first and last segment can be scrolled to the middle. The
 * selected segment is highlighted; tapping a segment tells the ItemClickListener its index.
 */
public class PlacelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void onItemClickListener(int index);
    }

    private static final int VIEW_TYPE_SPACER = 0;
    private static final int VIEW_TYPE_SEGMENT = 1;

    /**
     * The caller's list is kept, not copied. Changes to it need a matching notify call before the
     * rows reflect them.
     */
    private final List<Segment> segments;
    private final Context context;
    private final ItemClickListener itemClickListener;
    /**
     * A segment index, not an adapter position. -1 matches no row.
     */
    private int selectedPosition = -1;

    public PlacelineAdapter(List<Segment> segments, Context context, ItemClickListener itemClickListener) {
        this.segments = segments;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Index of the highlighted segment; -1 for none.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // Even with no segments the list holds the two spacers.
        return segments.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 || position == getItemCount() - 1 ? VIEW_TYPE_SPACER : VIEW_TYPE_SEGMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SPACER) {
            View spacer = new View(context);
            // Converts 48 dp to pixels, for example 144 px at density 3.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    context.getResources().getDisplayMetrics());
            spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new SpacerViewHolder(spacer);
        }
        // The parent is passed so the layout's params apply, and attachToRoot is false because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.placeline_segment_item, parent, false);
        return new SegmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SegmentViewHolder) {
            // Subtracts one for the leading spacer, so position 1 is segment 0. Spacers never get
            // here because only SegmentViewHolder is bound.
            final int index = position - 1;
            ((SegmentViewHolder) holder).bind(segments.get(index), index == selectedPosition);
            // A new listener on each bind keeps the captured index in step with the row's current
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(index);
                    }
                }
            });
        }
    }

    private String time(Date date) {
        // A new formatter on each call. "h:mm a" gives 12-hour times such as "3:05 PM" in the
        // default locale.
        return date == null ? "" : new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
    }

    /**
     * Whole minutes, or hours and minutes from an hour on, e.g. "25 min", "1 hr 5 min".
     */
    private String duration(Double seconds) {
        if (seconds == null) {
            return "";
        }
        // Unlike ConsumerClient's duration text there is no floor, so under 30 s shows 0 minutes.
        // 3900 s gives 65, shown as 1 and 5.
        long minutes = Math.round(seconds / 60);
        if (minutes >= 60) {
            return context.getString(R.string.dranetec_duration_hours_minutes, minutes / 60, minutes % 60);
        }
        return context.getString(R.string.dranetec_duration_minutes, minutes);
    }

    private static class SpacerViewHolder extends RecyclerView.ViewHolder {
        SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class SegmentViewHolder extends RecyclerView.ViewHolder {

        private final TextView timeView;
        private final TextView titleView;
        private final TextView detailView;

        SegmentViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.placeline_segment_time);
            titleView = (TextView) itemView.findViewById(R.id.placeline_segment_title);
            detailView = (TextView) itemView.findViewById(R.id.placeline_segment_detail);
        }

        void bind(Segment segment, boolean selected) {
            // The background is set on every bind because holders are recycled, so a reused row
            // cannot keep an old highlight.
            itemView.setBackgroundColor(selected ? Color.rgb(0xEE, 0xEE, 0xEE) : Color.TRANSPARENT);
            String type = segment.getType();
            // A range is shown only when a start is known. A missing end leaves nothing after the
            // dash.
            String times = segment.getStartedAt() == null ? "" : time(segment.getStartedAt()) + " - " + time(segment.getEndedAt());
            timeView.setText(times);
            // Trip and stop are asked of the segment. Other kinds are matched against the Segment
            // constants.
            if (segment.isTrip()) {
                titleView.setText(R.string.dranetec_placeline_trip);
                String detail = duration(segment.getDuration());
                if (segment.getDistance() != null) {
                    // The distance is taken as metres and always shown in kilometres before the
                    // duration, so 2400 gives 2.4 in the km format.
                    detail = context.getString(R.string.dranetec_distance_km, segment.getDistance() / 1000) + "  " + detail;
                }
                detailView.setText(detail);
            } else if (segment.isStop()) {
                String title = null;
                if (segment.getPlace() != null) {
                    // The place's name is preferred, then its address. When neither exists, the
                    // generic stop title is used.
                    title = !HTTextUtils.isEmpty(segment.getPlace().getName()) ? segment.getPlace().getName() : segment.getPlace().getAddress();
                }
                titleView.setText(HTTextUtils.isEmpty(title) ? context.getString(R.string.dranetec_placeline_stop) : title);
                detailView.setText(duration(segment.getDuration()));
            } else if (Segment.SEGMENT_TYPE_LOADING.equals(type)) {
                titleView.setText(R.string.dranetec_placeline_loading);
                detailView.setText("");
            } else if (Segment.SEGMENT_TYPE_NO_ACTIVITY.equals(type)) {
                titleView.setText(R.string.dranetec_placeline_no_activity);
                detailView.setText("");
            } else {
                // Any unrecognised type, including null, falls back to the no-information title
                // but still shows its duration.
                titleView.setText(R.string.dranetec_placeline_no_information);
                detailView.setText(duration(segment.getDuration()));
            }
            // Hidden when there is no range and shown again when a recycled row gets times.
            timeView.setVisibility(HTTextUtils.isEmpty(times) ? View.GONE : View.VISIBLE);
        }
    }
}
