/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher; not served here): what a
 * running job knows about itself. The app reads getExtras() (CEOBoardSyncService).
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    String getTag();

    Bundle getExtras();
}
