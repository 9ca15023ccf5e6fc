/*
 * Binds a list of DataModel notifications to rows of message_box_layout, reusing row views through
 * a ViewHolder kept in each view's tag. getView fills in the id, title and message, an unread
 * background, an elapsed-time label computed from the stored date and the current time, and an
 * icon chosen by type. Each row's delete button removes the matching record through UNVGDB,
 * redraws the list, closes the database and calls BrowseActivity.Loaddb. The adapter never removes
 * the item from itemList itself.
 */
package id.mime.pro.unovegas.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import id.mime.pro.unovegas.BrowseActivity;
import id.mime.pro.unovegas.R;
import id.mime.pro.unovegas.storage.DataModel;
import id.mime.pro.unovegas.storage.UNVGDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ListMessageBoxAdapter extends BaseAdapter {
    public Activity context;
    /**
     * The caller's list is held by reference, and getCount, getItem and getView read it directly.
     */
    ArrayList<DataModel> itemList;

    public ListMessageBoxAdapter(Activity context, ArrayList<DataModel> itemList) {
        super();
        this.context = context;
        this.itemList = itemList;
        // The inflater is fetched once from the activity and reused for every newly inflated row.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LayoutInflater inflater;

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated; mContext
     * is the row view's context, used for drawables, the database and toasts.
     */
    public static class ViewHolder {

        TextView notif_id;
        TextView txtViewTitle;
        TextView duration;
        TextView txtViewDescription;
        ImageView imageNotif;
        ImageView delete;
        RelativeLayout Box;
        Context mContext;

    }


    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every item reports id 0; the notification's own id is read from DataModel instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its holder is stored as the tag; otherwise the cached holder is taken back from the tag.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.message_box_layout, null);

            holder = new ViewHolder();

            holder.notif_id = vi.findViewById(R.id.notif_id);
            holder.Box = vi.findViewById(R.id.notifBox);
            holder.txtViewTitle = vi.findViewById(R.id.txtViewTitle);
            holder.txtViewDescription = vi.findViewById(R.id.txtViewDescription);
            holder.duration = vi.findViewById(R.id.duration);
            holder.imageNotif = vi.findViewById(R.id.notic_pic);
            holder.delete = vi.findViewById(R.id.delete);
            holder.mContext = vi.getContext();

            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        // Final copies are needed because the anonymous delete listener below captures them.
        final ViewHolder finalHolder = holder;
        final DataModel dataModel = itemList.get(position);

        Log.e("aaaaa", dataModel.getNotifTitle());

        holder.notif_id.setText(String.valueOf(dataModel.getNotifId()));
        holder.txtViewTitle.setText(dataModel.getNotifTitle());
        holder.txtViewDescription.setText(dataModel.getNotifMessage());

        // Only the exact string "false" marks a row unread and tints it blue; any other value
        // gives a white background.
        if (dataModel.getIsRead().equals("false")) {
            holder.Box.setBackgroundColor(Color.parseColor("#FFA9D7FB"));
        } else {
            holder.Box.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        String format = "yyyy/MM/dd HH:mm:ss";
        // The current time is written with a four-digit year and parsed back below with the yy
        // pattern, which reads a year of more than two digits literally. Both dates then share
        // whole-second precision, so a notification stored in the current second gives a
        // difference of 0.
        String now = new SimpleDateFormat(format).format(new Date());

        // format the difference
        String notifDate = dataModel.getNotifDate();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        Date now_date = null;
        Date start_date = null;
        try {
            start_date = simpleDateFormat.parse(notifDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            now_date = simpleDateFormat.parse(now);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each TimeUnit conversion truncates toward zero, so 90,000 ms gives 90 seconds, 1 minute
        // and 0 hours.
        long duration = now_date.getTime() - start_date.getTime();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        long days = TimeUnit.MILLISECONDS.toDays(duration);

        String durationString = null;

        // pick the elapsed time text
        if (seconds == 0) {
            // A zero difference means less than one second has elapsed.
            durationString = "Now";
        }

        // Each bucket starts where the one before it ends: seconds below a minute, minutes below
        // an hour, hours below a day, days up to 29, months up to 355 days, then years.
        if (seconds < 60 && seconds >= 1) {
            // The count picks singular or plural wording, for example 1 gives "1 second ago" and
            // 45 gives "45 seconds ago".
            if (seconds == 1) {
                durationString = seconds + " second ago";
            } else {
                durationString = seconds + " seconds ago";
            }
        } else if (seconds >= 60 && minutes < 60) {
            // 150 seconds falls here as minutes = 2, shown as "2 minutes ago".
            if (minutes == 1) {
                durationString = minutes + " minute ago";
            } else {
                durationString = minutes + " minutes ago";
            }
        } else if (minutes >= 60 && hours < 24) {
            // 90 minutes falls here as hours = 1, shown as "1 hour ago".
            if (hours == 1) {
                durationString = hours + " hour ago";
            } else {
                durationString = hours + " hours ago";
            }
        } else if (hours >= 24 && days <= 29) {
            if (days == 1) {
                durationString = days + " day ago";
            } else {
                durationString = days + " days ago";
            }
        } else if (days > 29 && days <= 355) {
            // Months are counted as 30-day blocks, so 75 days gives 2 months; the range 30 to 355
            // days gives 1 to 11 months.
            long months = days / 30;
            if (months == 1) {
                durationString = months + " month ago";
            } else {
                durationString = months + " months ago";
            }
        } else if (days > 355) {
            // The branch starts at 356 days, so the quotient is at least 1; for example, 400 days
            // gives "1 year ago".
            long years = days / 356;
            if (years == 1) {
                durationString = years + " year ago";
            } else {
                durationString = years + " years ago";
            }
        }
        holder.duration.setText(durationString);

        // Only these four exact type strings set an icon; for any other type the ImageView is left
        // unchanged.
        if (dataModel.getType().equals("bonus")) {
            holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.bonus_ic));
        } else if (dataModel.getType().equals("news")) {
            holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.news_ic));
        } else if (dataModel.getType().equals("promotion")) {
            holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.promo_ic));
        } else if (dataModel.getType().equals("update")) {
            holder.imageNotif.setImageDrawable(holder.mContext.getResources().getDrawable(R.mipmap.update_ic));
        }

        // When the delete buttoon is clicked
        holder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new listener is attached on every bind, so a click always refers to the
                // DataModel at this row's current position; each click opens its own database
                // connection.
                UNVGDB unvgdb = new UNVGDB(finalHolder.mContext);
                unvgdb.openDatabase();
                // The record is deleted by the notification id carried in DataModel, not by list
                // position.
                unvgdb.delete(dataModel.getNotifId());
                Toast.makeText(finalHolder.mContext, "Successfully removed", Toast.LENGTH_SHORT).show();
                //refresh data
                notifyDataSetChanged();

                // Close the database
                unvgdb.close();

                // ReloadDB
                BrowseActivity.Loaddb();
            }
        });

        return vi;
    }
}
