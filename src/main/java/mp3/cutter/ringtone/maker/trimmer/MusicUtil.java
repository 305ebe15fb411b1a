package mp3.cutter.ringtone.maker.trimmer;

public class MusicUtil
{

    /**Function to convert milliseconds time to Timer Format **/
    public String milliSecondsToTimer(long milliseconds)
    {
        // Hours appear only when above zero, and minutes are not padded: 3723000 ms gives "1:2:03"
        // and 65000 ms gives "1:05".
        String finalTimerString = "";
        String secondsString = "";

        //Convert total duration into time
        int hours = (int)(milliseconds/(1000*60*60));
        int minutes = (int)(milliseconds%(1000*60*60)/60000);
        int seconds = (int)((milliseconds%(1000*60*60)%60000/1000));

        //Add hours if there
        if(hours>0)
        {
            finalTimerString=hours+":";
        }

        //Prepending 0 to seconds if it is one digit
        if(seconds<10)
        {
            secondsString="0"+seconds;
        }
        else
        {
            secondsString=""+seconds;
        }

        finalTimerString=finalTimerString+minutes+":"+secondsString;

        return finalTimerString;
    }

    /** Function to get the playback progress as a percentage
     */
    public int getProgressPercentage(long currentDuration, long totalDuration)
    {
        // Both times are cut to whole seconds first, so 1500 of 4000 ms gives 1/4, which is 25.
        Double percentage=(double) 0;

        long currentSeconds=(int)(currentDuration/1000);
        long totalSeconds = (int) (totalDuration/1000);

        //calculating  percentage
        percentage=(((double)currentSeconds)/totalSeconds)*100;

        //return percentage
        return percentage.intValue();
    }


    /**
     * Reverses the percentage in whole seconds: progress 50 of 125500 ms gives 62000.
     */
    public int progressToTimer(int progress, int totalDuration)
    {
        int currentDuration =0;
        totalDuration = totalDuration/1000;
        currentDuration = (int)((((double)progress)/100)*totalDuration);
        return currentDuration *1000;
    }
}
