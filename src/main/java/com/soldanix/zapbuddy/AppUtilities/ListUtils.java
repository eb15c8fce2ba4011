package com.soldanix.zapbuddy.AppUtilities;

import android.text.TextUtils;

import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.model.StatusModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List helpers for message batches and status lists.
 */
public class ListUtils {

    /** Consecutive batches of at most {@code size} items, in order (the last may be shorter). */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> batches = new ArrayList<>();
        for (int start = 0; start < list.size(); start += size) {
            batches.add(new ArrayList<>(list.subList(start, Math.min(start + size, list.size()))));
        }
        return batches;
    }

    /**
     * The statuses (StatusModel or PushMessage) whose status id is one of {@code statusIds}
     * (decimal strings such as "2100"), in list order. The list itself is not changed.
     */
    public static <T> ArrayList<T> filterByTypes(ArrayList<String> statusIds, ArrayList<T> statuses) {
        ArrayList<T> filtered = new ArrayList<>();
        for (T status : statuses) {
            if (statusIds.contains(String.valueOf(statusIdOf(status)))) {
                filtered.add(status);
            }
        }
        return filtered;
    }

    private static int statusIdOf(Object status) {
        if (status instanceof StatusModel) {
            return ((StatusModel) status).getStatusId();
        }
        return ((PushMessage) status).getStatusId();
    }

    /**
     * Sorts the statuses in place by their message time, oldest first, and returns the same list.
     * Statuses without a time keep their place against others.
     */
    public static ArrayList<PushMessage> normalize(ArrayList<PushMessage> statuses) {
        List<PushMessage> timed = new ArrayList<>();
        for (PushMessage status : statuses) {
            if (!TextUtils.isEmpty(status.getMsgTime())) {
                timed.add(status);
            }
        }
        Collections.sort(timed, new Comparator<PushMessage>() {
            @Override
            public int compare(PushMessage s1, PushMessage s2) {
                if (TextUtils.isEmpty(s1.getMsgTime()) || TextUtils.isEmpty(s2.getMsgTime())) {
                    return 0;
                }
                return s1.getMsgTime().compareTo(s2.getMsgTime());
            }
        });
        int next = 0;
        for (int i = 0; i < statuses.size(); i++) {
            if (!TextUtils.isEmpty(statuses.get(i).getMsgTime())) {
                statuses.set(i, timed.get(next++));
            }
        }
        return statuses;
    }
}
