package com.calnoren.saas.mvp.print.model;

/**
 * Plain data for one remote print device; for online and updateFlag only 1 means yes.
 */
public class RemoteDevice {
    public int id;
    public String name;
    public int state;
    public String note;
    public String updateFlag;//0是不需要 1 是需要
    public int online;//0或无 离线  1 线上
    public boolean isChecked;
}
