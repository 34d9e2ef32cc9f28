/*
 * Process-wide store over the default SharedPreferences for the user list, the current user id, an
 * id counter and several show-or-not flags. initialize must run before getInstance, which throws
 * otherwise. Users are kept as one JSON array string: each read deserializes the whole list, and
 * each change reads it, edits it and writes all of it back. The current user is stored only as an
 * id, with -1 meaning none, and is looked up in the list on each getCurrentUser call. Each flag
 * reads as true until it is set.
 */
package com.bribemex.treatments.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.bribemex.treatments.data.User;

import java.util.ArrayList;

import javax.annotation.CheckReturnValue;

@SuppressWarnings({"unused", "ConstantConditions"})
public class AppSettings
{
    private static final String USERS = "settings_users";
    private static final String CURRENT_USER = "settings_current_user";
    private static final String LAST_ADDED_USER_ID = "settings_last_added_user_id";
    private static final String SHOW_DISCLAIMER = "settings_show_disclaimer";
    private static final String SHOW_HISTORYLIST_DISCLAIMER = "settings_history_disclaimer";
    private static final String SHOW_APPOINTMENT_ALERT = "settings_show_appt_alert";
    private static final String SCHEDULE_EXISTING_BIRTHDAYS = "settings_schedule_existing_birthdays";
    private static final String SHOW_MAIN_TUTORIAL = "settings_show_main_tutorial";
    private static final String SHOW_SHOP_TUTORIAL = "settings_show_shop_tutorial";

    private SharedPreferences sp;
    // Autoboxing makes this the shared Boolean.TRUE, so the lock is in effect process-wide.
    private final Boolean mLock = true;
    private static AppSettings mInstance = null;

    private AppSettings(SharedPreferences sp)
    {
        synchronized (mLock)
        {
            this.sp = sp;
        }
    }

    public static void initialize(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new AppSettings(PreferenceManager.getDefaultSharedPreferences(context));
        }
    }

    public static AppSettings getInstance()
    {
        if (mInstance == null)
        {
            throw new IllegalStateException("Settings instance not initialized. Call Settings.initialize() from the Application class");
        }
        return mInstance;
    }

    private void saveUsersToPref(ArrayList<User> users)
    {
        Gson gson = new Gson();
        String jsonData = gson.toJson(users);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getUsers already sees the new list.
        sp.edit().putString(USERS, jsonData).apply();
    }

    public void clearAll()
    {
        // Removes every key, the id counter included, so the next added user gets id 1 again and
        // every flag goes back to true.
        sp.edit().clear().apply();
    }

    public ArrayList<User> getUsers()
    {
        synchronized (mLock)
        {
            // A missing key, as before any user is added, gives an empty list rather than null.
            String data = sp.getString(USERS, null);
            if (data == null)
            {
                return new ArrayList<>();
            }
            else
            {
                Deserializer deserializer = new Deserializer();
                return deserializer.deserializeArrayList(data, User[].class);
            }
        }
    }

    @Nullable
    public User getUser(int id)
    {
        ArrayList<User> users = getUsers();
        synchronized (mLock)
        {
            // Returns the first user with a matching id, or null after the whole list is scanned;
            // -1 and the id of a removed user both give null.
            for (User user : users)
            {
                if (user.id == id)
                {
                    return user;
                }
            }
        }

        return null;
    }

    @Nullable
    public User getCurrentUser()
    {
        // Null when no id is stored or the id is -1, and also when the id names a user no longer
        // in the list.
        int userId = sp.getInt(CURRENT_USER, -1);
        return userId == -1 ? null : getUser(userId);
    }

    public int getNumberOfUsers()
    {
        return getUsers().size();
    }

    @CheckReturnValue
    public int addNewUser(User userToAdd)
    {
        ArrayList<User> users = getUsers();
        synchronized (mLock)
        {
            // Any id the caller set is overwritten with a fresh counter value, so the returned id
            // is the one to use.
            userToAdd.id = incrementAndGetUniqueInt();
            users.add(userToAdd);
            saveUsersToPref(users);
        }

        return userToAdd.id;
    }

    private int incrementAndGetUniqueInt()
    {
        // The counter starts at 0, so the first user gets 1; removeUser does not lower it, so ids
        // are not reused until clearAll.
        int lastUniqueId = sp.getInt(LAST_ADDED_USER_ID, 0);
        lastUniqueId++;
        sp.edit().putInt(LAST_ADDED_USER_ID, lastUniqueId).apply();
        return lastUniqueId;
    }

    public void removeUser(int userId)
    {
        ArrayList<User> users = getUsers();
        synchronized (mLock)
        {
            int index = -1;
            // The loop runs to the end, so with duplicate ids the last match is removed; removing
            // the current user also resets the current id to -1.
            for (int i = 0; i < users.size(); i++)
            {
                if (userId == users.get(i).id)
                {
                    index = i;

                    if (userId == sp.getInt(CURRENT_USER, -1))
                    {
                        sp.edit().putInt(CURRENT_USER, -1).apply();
                    }
                }
            }

            // An unknown id leaves both the list and the preferences unchanged.
            if (index != -1)
            {
                users.remove(index);
                saveUsersToPref(users);
            }
        }
    }

    /**
     * Updates a specific user in the shared preferences.
     *
     * @param user the user to be updated.
     * @return true if the user was found and updated, false otherwise.
     */
    @CheckReturnValue
    public boolean updateUser(User user)
    {
        // -1 is the no-user id, so a user carrying it is rejected before any lookup.
        if (user.id == -1)
        {
            throw new RuntimeException("Incorrect user id to update. User.id = -1");
        }

        ArrayList<User> users = getUsers();
        // Only the first user with a matching id is replaced, and the whole list is then
        // rewritten.
        for (int i = 0; i < users.size(); i++)
        {
            if (users.get(i).id == user.id)
            {
                users.set(i, user);
                saveUsersToPref(users);

                return true;
            }
        }

        return false;
    }

    public void setCurrentUserId(int id)
    {
        synchronized (mLock)
        {
            // The id is stored without checking that it names a user; getCurrentUser then gives
            // null for an unknown id.
            sp.edit().putInt(CURRENT_USER, id).apply();
        }
    }

    public boolean shouldShowDisclaimer()
    {
        synchronized (mLock)
        {
            return sp.getBoolean(SHOW_DISCLAIMER, true);
        }
    }

    public void setShouldShowDisclaimer(boolean show)
    {
        synchronized (mLock)
        {
            sp.edit().putBoolean(SHOW_DISCLAIMER, show).apply();
        }
    }

    public boolean shouldShowHistoryDisclaimer()
    {
        synchronized (mLock)
        {
            return sp.getBoolean(SHOW_HISTORYLIST_DISCLAIMER, true);
        }
    }

    public void setShouldShowHistoryDisclaimer(boolean show)
    {
        synchronized (mLock)
        {
            sp.edit().putBoolean(SHOW_HISTORYLIST_DISCLAIMER, show).apply();
        }
    }

    public void setShouldShowAppointmentAlert(boolean show)
    {
        synchronized (mLock)
        {
            sp.edit().putBoolean(SHOW_APPOINTMENT_ALERT, show).apply();
        }
    }

    public boolean shouldShowAppointmentAlert()
    {
        synchronized (mLock)
        {
            return sp.getBoolean(SHOW_APPOINTMENT_ALERT, true);
        }
    }

    public boolean shouldShowMainTutorial()
    {
        synchronized (mLock)
        {
            return sp.getBoolean(SHOW_MAIN_TUTORIAL, true);
        }
    }

    public void setShowMainTutorial(boolean show)
    {
        synchronized (mLock)
        {
            sp.edit().putBoolean(SHOW_MAIN_TUTORIAL, show).apply();
        }
    }

    public boolean shouldShowShopTutorial()
    {
        synchronized (mLock)
        {
            return sp.getBoolean(SHOW_SHOP_TUTORIAL, true);
        }
    }

    public void setShowShopTutorial(boolean show)
    {
        synchronized (mLock)
        {
            sp.edit().putBoolean(SHOW_SHOP_TUTORIAL, show).apply();
        }
    }

    public boolean shouldScheduleExistingBirthdays()
    {
        synchronized (mLock)
        {
            return sp.getBoolean(SCHEDULE_EXISTING_BIRTHDAYS, true);
        }
    }

    public void setScheduleExistingBirthdays(boolean schedule)
    {
        synchronized (mLock)
        {
            sp.edit().putBoolean(SCHEDULE_EXISTING_BIRTHDAYS, schedule).apply();
        }
    }
}
