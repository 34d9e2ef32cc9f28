/*
 * Shows the current user's injection history as a list of dates, with an OK button that closes the
 * screen. onCreate inflates the layout, wires the button and passes the list to populateList.
 * populateList reads the current user from AppSettings and binds a HistoryListAdapter over that
 * user's injectionHistory. The adapter formats each Injection's date as one text line and reuses
 * row views through a RowHolder kept in each row's tag.
 */
package com.bribemex.treatments.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bribemex.treatments.R;
import com.bribemex.treatments.data.Injection;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.utils.AppSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class InjectionHistoryActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_injection_history);

        Button ok = findViewById(R.id.history_btn_ok);
        ListView list = findViewById(R.id.history_list);

        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        populateList(list);
    }

    private void populateList(ListView list)
    {
        User user = AppSettings.getInstance().getCurrentUser();

        // getCurrentUser gives null when no user is current or the stored id matches none; the
        // list then gets no adapter and stays empty.
        if (user != null)
        {
            ArrayList<Injection> data = user.injectionHistory;
            HistoryListAdapter adapter = new HistoryListAdapter(this, data);
            list.setAdapter(adapter);
        }
    }

    private class HistoryListAdapter extends BaseAdapter
    {
        private final ArrayList<Injection> mData;
        private final LayoutInflater mInflater;
        private final Context mContext;

        /**
         * The pattern gives the full weekday and month names, a two-digit day and a four-digit
         * year; Locale.ENGLISH keeps the names in English whatever the device language.
         */
        private DateFormat format = new SimpleDateFormat("EEEE MMMM dd, yyyy", Locale.ENGLISH);

        HistoryListAdapter(Context context, ArrayList<Injection> data)
        {
            mData = data;
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView;
            RowHolder rowHolder;

            // A null convertView means no recycled row is available, so a row is inflated and its
            // holder stored in the tag; a recycled row reuses its holder and skips the view
            // lookup.
            if (convertView == null)
            {
                // The parent is passed only for layout parameters; false leaves adding the row to
                // the ListView itself.
                rowView = mInflater.inflate(R.layout.listrow_history, parent, false);
                rowHolder = new RowHolder(rowView);
                rowView.setTag(rowHolder);
            }
            else
            {
                rowView = convertView;
                rowHolder = (RowHolder) rowView.getTag();
            }

            Injection injection = mData.get(position);
            rowHolder.text.setText(format.format(injection.date));

            return rowView;
        }

        /**
         * Holds the date TextView of one row so getView finds it once per inflated row.
         */
        final private class RowHolder
        {
            private final TextView text;

            private RowHolder(View rowView)
            {
                text = rowView.findViewById(R.id.listrow_history_date);
            }
        }
    }
}
