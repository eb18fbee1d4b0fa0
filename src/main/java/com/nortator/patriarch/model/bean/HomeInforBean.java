/*
 * Holds two read and membership flags, weather text and picture strings, and two schedule strings
 * as plain fields, with no logic beyond getters and setters.
 */
package com.nortator.patriarch.model.bean;

public class HomeInforBean {
    //进出校记录是否都已读

    private boolean  turnWorkRead;

    public boolean isTurnWorkRead() {
        return turnWorkRead;
    }

    public void setTurnWorkRead(boolean turnWorkRead) {
        this.turnWorkRead = turnWorkRead;
    }

    /**
     * Defaults to false until set.
     */
    private boolean memberd;

    public boolean isMemberd() {
        return memberd;
    }

    public void setMemberd(boolean memberd) {
        this.memberd = memberd;
    }

    private String weather;

    private String weatherPic;

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getWeatherPic() {
        return weatherPic;
    }

    public void setWeatherPic(String weatherPic) {
        this.weatherPic = weatherPic;
    }



    private String schedule;

    private String tomSchedule;

    /**
     * Despite the List suffix, this pair reads and writes the plain schedule String, and nothing
     * here splits it into entries; the tomSchedule pair works the same way.
     */
    public String getScheduleList() {
        return schedule;
    }

    public void setScheduleList(String schedule) {
        this.schedule = schedule;
    }

    public String getTomScheduleList() {
        return tomSchedule;
    }

    public void setTomScheduleList(String tomSchedule) {
        this.tomSchedule = tomSchedule;
    }


}
