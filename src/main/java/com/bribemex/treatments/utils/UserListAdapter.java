/*
 * Backs a list view with the users held by AppSettings: the list is fetched on construction and
 * again only on refreshListFromSettings, and each bound row shows the avatar, full name, a
 * current-user mark and, in edit mode, a delete mark. Taps go to the listener; the adapter itself
 * changes no stored data.
 */
package com.bribemex.treatments.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribemex.treatments.R;
import com.bribemex.treatments.data.User;

import java.util.ArrayList;

/**
 * Rows of the stored users with avatar and name, the current user marked; a tap selects the user,
 * or asks to delete it while in edit mode.
 */
public class UserListAdapter extends BaseAdapter
{
    public interface UserClickListener
    {
        void onUserClicked(User u);

        void onUserDeleteClicked(User u);
    }

    private final Context mContext;
    private final UserClickListener mListener;
    /**
     * Fixed for the adapter's life; the row whose user id equals it gets the current mark.
     */
    private final int mCurrentUserId;
    private boolean mEditMode;
    private ArrayList<User> mUsers;

    public UserListAdapter(Context context, UserClickListener listener, boolean editMode, int currentUserId)
    {
        mContext = context;
        mListener = listener;
        mEditMode = editMode;
        mCurrentUserId = currentUserId;
        // Later changes to the stored users appear only after refreshListFromSettings.
        mUsers = AppSettings.getInstance().getUsers();
    }

    public void setEditMode(boolean editMode)
    {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    public void refreshListFromSettings()
    {
        mUsers = AppSettings.getInstance().getUsers();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mUsers.size();
    }

    @Override
    public User getItem(int position)
    {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The user's own id, not the position.
        return mUsers.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused; otherwise the layout is inflated against the parent without
        // attaching it, since the list attaches rows itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.listrow_user, parent, false);
        final User user = mUsers.get(position);

        user.drawAvatar(mContext, (ImageView) row.findViewById(R.id.listrow_user_image), null, false);
        ((TextView) row.findViewById(R.id.listrow_user_name)).setText(user.fname + " " + user.lname);
        row.findViewById(R.id.listrow_user_current).setVisibility(user.id == mCurrentUserId ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.listrow_user_delete).setVisibility(mEditMode ? View.VISIBLE : View.GONE);

        // Set again on every bind because a recycled row keeps its old listener, which would point
        // at a previous user. mEditMode is read at tap time, so a delete tap removes nothing here
        // and only tells the listener.
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mEditMode)
                {
                    mListener.onUserDeleteClicked(user);
                }
                else
                {
                    mListener.onUserClicked(user);
                }
            }
        });
        return row;
    }
}
