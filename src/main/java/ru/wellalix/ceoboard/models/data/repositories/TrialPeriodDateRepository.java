/*
 * Records when the trial started in two places, a private SharedPreferences file and a text file
 * on external storage, and computes how many trial days are left. startTrialPeriodIfNeeded writes
 * the current time to each place only where no value exists yet. Reading takes the earlier of the
 * two values on the io scheduler. A place with no value reports the current time, so the other
 * place's value wins.
 */
package ru.wellalix.ceoboard.models.data.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import ru.wellalix.ceoboard.models.utils.Utils;

public class TrialPeriodDateRepository {
  private static final String TRIAL_PERIOD_START_DATE_KEY = "trial_period_start_date";
  /**
   * Resolved once, when the class is loaded.
   */
  private static final String ROOT_FILE = Environment.getExternalStorageDirectory().getAbsolutePath();
  private static final String FOLDER_PATH_NAME = ROOT_FILE + File.separator + "donex";
  private static final String FILE_NAME = "info";
  private static final String TRIAL_PERIOD_FILE_NAME = "trial_period_file";
  /**
   * Fourteen days in milliseconds, 1,209,600,000. It is computed in int arithmetic and stays below
   * Integer.MAX_VALUE.
   */
  private static final long TRIAL_PERIOD_VALUE = 14 * 24 * 60 * 60 * 1000;

  private final SharedPreferences pref;

  public TrialPeriodDateRepository(Context context) {
    this.pref = context.getSharedPreferences(TRIAL_PERIOD_FILE_NAME, Context.MODE_PRIVATE);
  }

  public void startTrialPeriodIfNeeded() {
    long trialStartDate = System.currentTimeMillis();
    createPrefTrialPeriodStartDateIfNeeded(trialStartDate);
    createFileTrialPeriodStartDateInNeeded(trialStartDate);
  }

  private void createFileTrialPeriodStartDateInNeeded(long trialStartDate) {
    // The file is written only while external storage is mounted; otherwise the preferences value
    // is the only record.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      File folder = new File(FOLDER_PATH_NAME);

      if (!folder.exists()) {
        folder.mkdirs();
      }

      File fileStorage = new File(folder, FILE_NAME);

      // An existing file is never overwritten, so the first recorded start time is kept.
      if (!fileStorage.exists()) {
        try {
          FileUtils.writeStringToFile(fileStorage, String.valueOf(trialStartDate));
        } catch (IOException e) {
          Utils.logException(this, e);
        }
      }
    }
  }

  private void createPrefTrialPeriodStartDateIfNeeded(long trialStartDate) {
    if (!pref.contains(TRIAL_PERIOD_START_DATE_KEY)) {
      setPrefTrialPeriodStartDate(trialStartDate);
    }
  }

  private void setPrefTrialPeriodStartDate(long trialStartDate) {
    // apply() updates the in-memory value at once and writes it to disk in the background.
    pref.edit().putLong(TRIAL_PERIOD_START_DATE_KEY, trialStartDate).apply();
  }

  private Single<Long> getPrefTrialPeriodStartDate() {
    return Single.create(e ->
        e.onSuccess(
            pref.getLong(TRIAL_PERIOD_START_DATE_KEY, System.currentTimeMillis())));
  }

  private Single<Long> getFileTrialPeriodStartDate() {
    return Single.create(e -> {
      File fileStorage = new File(FOLDER_PATH_NAME, FILE_NAME);

      if (!fileStorage.exists()) {
        e.onSuccess(System.currentTimeMillis());
      } else {
        try {
          // Contents that are not a number end up in the catch block and count as the current
          // time.
          e.onSuccess(Long.valueOf(FileUtils.readFileToString(fileStorage)));
        } catch (Throwable t) {
          Utils.logException(this, t);
          e.onSuccess(System.currentTimeMillis());
        }
      }
    });
  }

  public Single<Long> getTrialPeriodStartDate() {
    return Single.zip(
        getPrefTrialPeriodStartDate(),
        getFileTrialPeriodStartDate(),
        Math::min)
        .subscribeOn(Schedulers.io());
  }

  /**
   * For example, a start 3.5 days ago gives ceil((14 − 3.5) days / 1 day) = ceil(10.5) = 11. Once
   * the 14 days have passed the result is zero or negative; 15 days gives −1.
   */
  public Single<Integer> getTrialPeriodDaysRemaining() {
    return getTrialPeriodStartDate()
        .map(startDate -> (int) Math.ceil(
            ((double) TRIAL_PERIOD_VALUE - (double) (System.currentTimeMillis() - startDate)) / (24 * 60 * 60 * 1000d)));
  }

  public void makeTrialPeriodCompleted() {
    // Only the preferences value moves back 14 days, and the file value is left as it is. Because
    // the minimum is taken, the start becomes at least 14 days ago, so the remaining count is at
    // most 0. A few milliseconds later, a tiny negative value rounds up to 0.
    setPrefTrialPeriodStartDate(System.currentTimeMillis() - 14 * 24 * 60 * 60 * 1000);
  }
}
