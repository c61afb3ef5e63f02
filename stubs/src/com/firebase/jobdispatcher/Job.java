/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher; not served here): a job
 * description built by FirebaseJobDispatcher.newJobBuilder() and handed to mustSchedule (DataManager).
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    private final Class<? extends JobService> service;
    private final String tag;
    private final boolean recurring;
    private final JobTrigger trigger;
    private final int constraints;
    private final Bundle extras;
    private final int lifetime;
    private final boolean replaceCurrent;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        recurring = b.recurring;
        trigger = b.trigger;
        constraints = b.constraints;
        extras = b.extras;
        lifetime = b.lifetime;
        replaceCurrent = b.replaceCurrent;
    }

    public Class<? extends JobService> getService() {
        // Returns the Class itself, while the library's Job gives the service as its class name in
        // a String.
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public JobTrigger getTrigger() {
        return trigger;
    }

    /** The Constraint flags, or-ed together. */
    public int getConstraints() {
        // One or-ed int here; the library's getConstraints gives the flags as an int array.
        return constraints;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public int getLifetime() {
        return lifetime;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private int constraints;
        private Bundle extras;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            int flags = 0;
            for (int c : constraints) {
                flags |= c;
            }
            this.constraints = flags;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /** Checks what the library checks: a service and a non-empty tag. */
        public Job build() {
            // The library runs these checks through the validator its dispatcher supplies and
            // throws its ValidationException; this stub checks here and throws
            // IllegalArgumentException.
            if (service == null) {
                throw new IllegalArgumentException("a job needs a service");
            }
            if (tag == null || tag.isEmpty() || tag.length() > 100) {
                throw new IllegalArgumentException("a job needs a tag of 1 to 100 characters");
            }
            return new Job(this);
        }
    }
}
