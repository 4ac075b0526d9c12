package com.normezo.watch.transport.httpsupport.autotrigger.baseautoalarm;

import java.util.Comparator;

/**
 * Comparator that orders alarms by trigger time, earliest first.
 */
public class AutoAlarmQueue$2
    implements Comparator<AutoAlarmQueue.AutoAlarm>
{
    public final AutoAlarmQueue queue;

    public AutoAlarmQueue$2(AutoAlarmQueue paramAutoAlarmQueue)
    {
        this.queue = paramAutoAlarmQueue;
    }

    @Override
    public int compare(AutoAlarmQueue.AutoAlarm paramAutoAlarm1, AutoAlarmQueue.AutoAlarm paramAutoAlarm2)
    {
        long l1;
        long l2;
        try
        {
            // For trigger times 500 and 300 this returns 1, so the 300 alarm sorts first. Equal
            // times compare as 0.
            if (paramAutoAlarm1.getTriggerTime() > paramAutoAlarm2.getTriggerTime())
                return 1;
            if (paramAutoAlarm1.getTriggerTime() < paramAutoAlarm2.getTriggerTime())
                return -1;
            l1 = paramAutoAlarm1.getTriggerTime();
            l2 = paramAutoAlarm2.getTriggerTime();
        }
        catch (Exception localException)
        {
            // Any exception while reading a time makes the pair compare as equal.
            localException.printStackTrace();
            return 0;
        }
        if (l1 == l2)
            return 0;
        return 0;
    }
}
