package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play Core's ReviewManagerFactory (com.google.android.play.core.review, not served here): its
 * manager grants the review flow and the flow completes (as the real one does whether or not a review was
 * left); listeners are called on the main looper.
 */
public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                // Always succeeds here, whereas Play Core's request can fail, for example without
                // the Play Store.
                return new Succeeded<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Completes without showing anything, whereas Play Core may show the review dialog
                // over the activity.
                return new Succeeded<>(null);
            }
        };
    }

    private static final class Succeeded<ResultT> extends Task<ResultT> {
        private final ResultT result;
        private final Handler main = new Handler(Looper.getMainLooper());

        Succeeded(ResultT result) {
            this.result = result;
        }

        @Override
        public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Succeeded.this);
                }
            });
            return this;
        }

        @Override
        public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
            return this;
        }

        @Override
        public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
            return this;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public ResultT getResult() {
            return result;
        }
    }
}
