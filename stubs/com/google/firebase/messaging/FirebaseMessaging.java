/*
 * Stand-in for Firebase Cloud Messaging, which needs Google's servers and a Firebase project that this
 * project can't have. It holds only what MainActivity calls: the topic subscription is kept in this process,
 * and the token is made at random for this install, the same for the life of the process.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging
{
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String                   token    = new BigInteger(160, new SecureRandom()).toString(36);
    private final Set<String>              topics   = new HashSet<>();

    public static FirebaseMessaging getInstance()
    {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic)
    {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<String> getToken()
    {
        // Returns an already completed task, so getResult() works at once; in Firebase the token
        // arrives asynchronously.
        return Tasks.forResult(token);
    }
}
