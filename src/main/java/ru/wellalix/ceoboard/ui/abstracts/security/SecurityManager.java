/*
 * Keeps app-wide PIN lock state in one lazily created instance: whether security was checked since
 * launch, when the app went to the background, whether it stayed away too long, and how many PIN
 * screens are open. goneToBackground stores a timestamp, and nowInForeground turns a long absence
 * into the too-long flag. isUnsecure combines that flag with the user's PIN setting, and
 * securityChecked clears it. The created/finished counter and the "already called" flag let
 * callers avoid starting duplicate PIN screens.
 */
package ru.wellalix.ceoboard.ui.abstracts.security;

import java.util.Date;

import ru.wellalix.ceoboard.MyApp;

import timber.log.Timber;

public class SecurityManager {
    /**
     * volatile, so a write made on one thread is seen by reads on other threads.
     */
    private volatile boolean wasTooLongInBackground=false;
    /**
     * Epoch milliseconds of the last counted move to the background; 0 means no timestamp is
     * pending.
     */
    private long blockedTime;
    /**
     * Compared with a millisecond difference, so 15*60*1000 = 900,000 ms is fifteen minutes.
     */
    private static final long SECURE_SECONDS = 15*60*1000;
    private static SecurityManager instance;
    private boolean securityCheckedAfterApplicationStarted = false;
    private boolean pincodeActivityAlreadyCalled;
    private int pincodeActivitiesCount=0;

    public void setSecurityCheckedOnApplicationStart(boolean startedState){
        Timber.d("Установлен флаг того, что безопасность была проверена при запуске приложения");
        securityCheckedAfterApplicationStarted = startedState;
    }

    public void securityChecked(){
        wasTooLongInBackground = false;
    }

    public boolean isUnsecure(){
        Timber.d(String.format("Вызвана проверка того, является ли приложение небезопасным. Флаги безопасности выглядят следующим образом: isPincodeSetted: %b, " +
                        "securityCheckedAfterApplicationStarted: %b, wasTooLongInBackground: %b.",isPincodeSetted(),securityCheckedAfterApplicationStarted,wasTooLongInBackground));
        // Unsecure only when the current user has a PIN and either no check happened since launch
        // or the app stayed away too long. A missing user or a user without a PIN is never
        // reported as unsecure.
        return isPincodeSetted()
                &&
                ((!securityCheckedAfterApplicationStarted)
                        ||(wasTooLongInBackground)
                );
    }
    //запомнить время, когда приложение было заблокировано
    public void goneToBackground(){
        Timber.d("Приложение ушло в фоновой режим. Это событие важно только если уже не была зпущена активность ввода пинкода.");
        // Skipped while a PIN screen is open or requested, so leaving the app from the PIN screen
        // itself does not start a new timer.
        if(pincodeActivitiesCount<=0&&!pincodeActivityAlreadyCalled) {
            Timber.d("Это событие важно.");
            blockedTime = new Date().getTime();
        }
        else
            Timber.d("Это событие не важно.");
    }
    private boolean isPincodeSetted(){
        Timber.d("Была вызвана проверка того, установлен ли пинкод.");
        return MyApp.getApp().getCurrentUser()!=null&&MyApp.getApp().getCurrentUser().isPincodeSettedUp();
    }

    public static  SecurityManager getInstance(){
        Timber.d("Получен инстанс менеджера безопасности.");
        // Built on the first call and returned afterwards, so every caller shares the same
        // counters and flags.
        if(instance==null)
            instance = new SecurityManager();
        return instance;
    }

    public void nowInForeground() {
        Timber.d(String.format("Приложение вернулось из фонового режима. Приложение было в бэкграунде %d ms",blockedTime==0 ? blockedTime : new Date().getTime()-blockedTime));
        // Example: background at 0 and foreground at 960,000 ms gives 960,000 > 900,000, so the
        // flag is set. A blockedTime of 0 means nothing was recorded, so the flag is left
        // unchanged. Resetting to 0 makes a repeated foreground call with no new background call
        // do nothing.
        if(blockedTime!=0&&new Date().getTime()-blockedTime>SECURE_SECONDS)
            wasTooLongInBackground = true;
        blockedTime = 0;
    }

    public void pincodeActivityCreated() {
        Timber.d("Была создана очередная активность ввода пинкода.");
        pincodeActivitiesCount++;
    }
    public void pincodeActivityFinished(){
        Timber.d("Была завершена очередная активность ввода пинкода.");
        pincodeActivitiesCount--;
        // Clamped at zero because a finish can be reported without a matching creation, as
        // onNewIntent does, and the count must never go negative.
        if(pincodeActivitiesCount<0)
            pincodeActivitiesCount=0;
    }

    //Проверяет, открыто ли сейчас больше одной активности ввода пинкода.
    public boolean moreThanOnePincodeActivities(){
        return pincodeActivitiesCount>1;
    }

    public void setPincodeActivityAlreadyCalled(boolean pincodeActivityAlreadyCalled){
        Timber.d("Был установлен флаг того, что активность пинкода уже вызывалась в значение %b",pincodeActivityAlreadyCalled);
        this.pincodeActivityAlreadyCalled = pincodeActivityAlreadyCalled;
    }

    public boolean isPincodeActivityAlreadyCalled(){
        Timber.d("Была вызвана проверка на то, вызывалась ли уже активность ввода пинкода.");
        return pincodeActivityAlreadyCalled;
    }
}
