/*
 * Lists the stored users so one can be made current and, in edit mode, lets a user be deleted
 * after confirmation. UserListAdapter renders the rows and calls back onUserClicked or
 * onUserDeleteClicked. The edit icon toggles mIsEditMode, which is passed to the adapter and
 * changes the title text. Choosing a different user, or deleting the current one, calls
 * SwitchUserListener.onUserSwitched.
 */
package com.bribemex.treatments.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribemex.treatments.App;
import com.bribemex.treatments.R;
import com.bribemex.treatments.ReminderWidget;
import com.bribemex.treatments.data.User;
import com.bribemex.treatments.utils.AppSettings;
import com.bribemex.treatments.utils.UserListAdapter;
import com.rw.androidutils.CustomAlertDialog;
import com.rw.androidutils.Log;

import java.util.ArrayList;

public class SwitchUserDialog extends CustomAlertDialog implements View.OnClickListener, UserListAdapter.UserClickListener
{

	private UserListAdapter mAdapter					= null;
	private LayoutInflater	mInflater					= null;
	private boolean 		mIsEditMode 				= false;
	/**
	 * Stays 0 when there is no current user; it is handed to the adapter when the view is created.
	 */
	private int 			mCurrentUserId 				= 0;
	/**
	 * Controls only the edit icon's visibility; when false, edit mode cannot be entered from this
	 * dialog.
	 */
	private boolean 		mIsEditAllowed 				= false;
	private SwitchUserListener mCallback 				= null;
	private TextView 		mTitleText					= null;
	private ArrayList<User> mUserList 					= null;
	
	@Override
	public void onUserClicked(User u){
		changeUser(u);
	}

	@Override
	public void onUserDeleteClicked(User u){
		confirmDeleteUser(u);
	}

	public interface SwitchUserListener{
		void onUserSwitched();
	}
	
	public SwitchUserDialog(Context ctx, boolean cancelable, SwitchUserListener listener, boolean allowEdit)
	{
		super(ctx, cancelable);
		mIsEditAllowed     = allowEdit;
		mCallback 		   = listener;
		// The user list and current user id are read once, at construction.
		mUserList 		   = AppSettings.getInstance().getUsers();
		
		// get current user ID if it exists
		User u = AppSettings.getInstance().getCurrentUser();
		if(u != null)
			mCurrentUserId = u.id;
	}

	@Override
	protected View onCreateView(LayoutInflater layoutInflater)
	{
		mInflater				  = layoutInflater;
		View root 				  = layoutInflater.inflate(R.layout.dialog_switch_user, null);
		ImageView edit 			  = (ImageView)root.findViewById(R.id.dialog_switchuser_btn_edit);
		ListView list 			  = (ListView)root.findViewById(R.id.dialog_switchuser_list);
		mTitleText 				  = (TextView)root.findViewById(R.id.dialog_switchuser_header);
		
		list.setDivider(null);
		edit.setOnClickListener(this);
		edit.setVisibility(mIsEditAllowed ? View.VISIBLE : View.INVISIBLE);

		mAdapter = new UserListAdapter(mContext,this, mIsEditMode, mCurrentUserId);
		// attach adapter to list view
		list.setAdapter(mAdapter);

		return root;
	}

	@Override
	public void show()
	{
		super.show(App.get().getDefaultDialogWidth());
		// Getting rid of the border of the alert dialog.
		if(mDialog.getWindow() != null)
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	/**
	 * The chosen id is stored even when it equals the current one, but the listener is called only
	 * when the user actually changes or none was set; the dialog closes either way.
	 */
	private void changeUser(User u){
		Log.d("Selected: "+ u.fname);
		
		User current = AppSettings.getInstance().getCurrentUser();
		AppSettings.getInstance().setCurrentUserId(u.id);
		
		if(current == null || current.id != u.id)
			mCallback.onUserSwitched();
		
		dismiss();
	}
	
	/**
	 * Nothing is removed unless the positive button is pressed.
	 */
	private void confirmDeleteUser(final User u){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Confirm Delete");
		builder.setMessage("Are you sure you want to delete user '" + u.fname +"'?");
		builder.setNegativeButton("CANCEL", null);
		builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Fetched before removal so the deleted user can be compared with the one that was
				// current.
				final User currentUser = AppSettings.getInstance().getCurrentUser();
				
				// cancel any alarms
				u.clearAllScheduledNotifications();
				
				// update widget
				ReminderWidget.updateAppWidget(null, mContext, u.widgetId);

				// remove user from settings
				AppSettings.getInstance().removeUser(u.id);
				
				mUserList = AppSettings.getInstance().getUsers();
				
				// was a user deleted and was it the current user?
				if(currentUser != null){
					
					// Deleting the current user sets the current id to -1 and calls the listener;
					// otherwise the adapter is told its data changed. In both cases the adapter
					// then reloads its list from settings.
					if(u.id == currentUser.id){
						AppSettings.getInstance().setCurrentUserId(-1);
						mCallback.onUserSwitched();
					}
					else
						mAdapter.notifyDataSetChanged();	
				}

				mAdapter.refreshListFromSettings();
			}
		});
		
		builder.create().show();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
			case R.id.dialog_switchuser_btn_edit:{
				// Each tap flips edit mode: the icon is tinted red while it is on, the adapter
				// switches mode, and the title toggles between the delete and switch texts.
				mIsEditMode = !mIsEditMode;

				((ImageView)v).setColorFilter(mIsEditMode ? new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY) : null);
				
				mAdapter.setEditMode(mIsEditMode);
				
				mTitleText.setText(mIsEditMode ? mContext.getString(R.string.settings_delete_user) : mContext.getString(R.string.settings_switch_user));
				
				break;
			}
		}		
	}
}
