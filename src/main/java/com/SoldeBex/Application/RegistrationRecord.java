package com.SoldeBex.Application;

import com.SoldeBex.log.ExceptionLog;
import com.SoldeBex.log.AppSettings;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Handles the end user registration process and
 * stores the information on the local machine.
 * Provides a check to see if a registration record
 * already exists.
 */
public  class RegistrationRecord {
    // Data Vars --------------------------------------------------------------------------
    public String companyName = "";
    public String contactName = "";
    public String email       =  "";
    public String macAddress  = "";
    public String address     = "";
    public String status      = "Processing";

    public Boolean flatironsOptIn = false;

    public ArrayList<Date> launchDates;

    // Private / Dialog
    private final String recordPath;
    private final String backupPath;
    private static final Charset charset = StandardCharsets.UTF_8;
    private Boolean  registered = false;

    // Methods ----------------------------------------------------------------------------
    public RegistrationRecord(){
        launchDates = new ArrayList<>();
        // The record file lives in the home directory. The backup is the same path with ".bak"
        // appended.
        recordPath =  AppSettings.getDefault().getHomeDirectory()+"/.infoc.pecos";
        backupPath = recordPath + ".bak";
        // load only sets registered from whether the file exists and reads no fields back.
        // launchDates is therefore empty here, and each new instance records exactly one launch.
        load();
        if(launchDates.isEmpty())recordLaunch();
    }
    /**
     * Load the record file state  |/----------------------------------/
     */
    public final void load(){checkRecordFile();}
    public void resetDefaults(){
        companyName = "sassdsddd";
        contactName = "asdgsfdag";
        email ="user@mail.example";
        macAddress ="425566";
        address = "dfg";
        flatironsOptIn = false;
    }
    /**
     * toString
     * @return string representation
     */
    @Override
    public String toString(){
        // The line order here is the on-disk format that save writes. The SystemInfo values are
        // read at call time, so initialize should run first.
        String retVal = "";
        try{
            retVal += "\n";
            retVal += companyName + "\n";
            retVal += contactName + "\n";
            retVal += email + "\n";
            retVal += macAddress + "\n";
            retVal += "\n";
            retVal += address+"\n";
            retVal += status +"\n";
            retVal += flatironsOptIn.toString()+"\n";
            retVal += "\n";
            retVal += SystemInfo.publicIp+"\n";
            retVal += SystemInfo.ipAddress+"\n";
            retVal += getMacTicks()+"\n";
            retVal += SystemInfo.osType+"\n";
            retVal += SystemInfo.userName+"\n";
            retVal += SystemInfo.hostName+"\n";
            retVal += "\n";
            for (Date launchDate : launchDates) retVal += launchDate.toString() + "\n";
            retVal+="\n";
            retVal += "\n";
            retVal+="\n";
        }catch (Exception ex){
            ExceptionLog.report(ex);
        }
        return retVal;
    }

    /**
     * Prints the toString output to the console
     */
    public void printToConsole(){

        writeTo(System.out);
    }

    /**
     * Writes the toString output to the given stream
     */
    public void writeTo(OutputStream out){
        try {
            if(out!=null)
                out.write(this.toString().getBytes());
        } catch (IOException e) {
            ExceptionLog.report(e);
        }
    }
    /**
     * Save the registration to the record file on the disk
     */
    public void save(){
        FileOutputStream fos = null;
        try {

            // FileOutputStream truncates an existing file. A failure on the main record stops
            // before the backup is written. Closing twice in finally is harmless.
            fos =  new FileOutputStream(recordPath);
            this.writeTo(fos);
            fos.close();

            fos = new FileOutputStream(backupPath);
            this.writeTo(fos);
            fos.close();

        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        finally {
            try {
                if (fos!=null)fos.close();
            } catch (IOException ignored) {}
        }
    }
    /**
     * Check to see if a registration
     * record exists on the disk.
     */
    public void  checkRecordFile()  {

        Path path = Paths.get(recordPath);
        // notExists is true only when the file is known to be absent, and only that case leaves
        // registered false. If existence cannot be determined, the record counts as registered.
        // The file's contents are never checked.
        boolean recordExists = Files.notExists(path);

        if(recordExists){
            registered = false;
            return;
        }
        BufferedReader reader = null;
        registered = true;
        if(reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                ExceptionLog.report(e);
            }
        }
    }

    /**
     * get if stored registration is valid
     * @return valid registration saved
     */
    public Boolean getRegistered(){ return registered; }
    /**
     * Sees if the mac address is IEEE format
     * @return success /fail
     */
    private Boolean isMacValid(){

        // Passing null compares SystemInfo.macAddress with itself, so only the format checks can
        // fail.
        return isMacValid(null);
    }

    /**
     * Sees if the mac address is IEEE format
     * @return success /fail
     */
    private Boolean isMacValid(String withMac){


        String mac = "";
        try{
            mac = (withMac==null)?SystemInfo.macAddress:withMac;
            mac = mac.replaceAll(":","");
            // A supplied MAC must equal the system MAC, ignoring colons and case. It must then be
            // exactly 12 hex digits. Each failure is reported through ExceptionLog before false is
            // returned.
            if(!mac.equalsIgnoreCase(SystemInfo.macAddress.replaceAll(":","")))
                throw new Exception("Saved MAC Address does not match system");
            if(mac==null)throw new Exception("MAC address null");
            if(mac.length()!=12){
                throw new Exception("Malformed MAC address: "+mac);
            }
            if(!mac.matches("^[0-9a-fA-F]+$"))throw new Exception("MAC Address is not hex format: "+mac);
        }catch (Exception ex){
            ExceptionLog.report(ex);
            return false;
        }
        return true;
    }
    /**
     * Encode the ticks divided by 6 as a hex string
     */
    @SuppressWarnings("SameParameterValue")
    private String encodeTimeToHex(long ticks){
        String retVal = "";
        try {

           // Integer division truncates. A value from getMacTicks divides back exactly to the MAC
           // number.
           retVal = Long.toHexString(ticks/6);

        } catch (Exception e) {
            ExceptionLog.report(e);
        }
        return retVal;

    }
    /**
     * Convert the system MAC address hex chars to long
     * and multiply by 6.
     * @return  the ticks as long
     */
    private long getMacTicks(){
        long retVal = 0L;
        try {
            // An invalid MAC gives a key of 0.
            if(!isMacValid()) return retVal;
            String mac = SystemInfo.macAddress.replaceAll(":","");
            // 12 hex digits are at most 2^48 - 1, so times 6 stays below 2^51 and fits in a long.
            // For example "00:00:00:00:00:10" gives 16 * 6 = 96.
            retVal = Long.parseLong(mac,16)*6L;
        } catch (Exception e){
            ExceptionLog.report(e);
            return 0;
        }
        return retVal;
    }
    /**
     * Delete the registration record
     */
    public void deleteRecord(){
        Path path = Paths.get(recordPath);
        // Only the main record is deleted and the ".bak" copy is left. registered is cleared even
        // if the delete fails.
        if(Files.exists(path)) try {
            Files.delete(path);
        } catch (Exception e) {
         ExceptionLog.report(e);
        }
        registered=false;
    }
    /**
     * Add a launch date to the current list.
     */
    private void recordLaunch(){
        Date date = new Date();
        launchDates.add(date);
    }
    /**
     * Show the dialog that allows a person to submit registration info
     * and agree to the EULA.
     */
    public void showRegistrationDialog() {
        try {
            RegistrationDlg fill = new RegistrationDlg(this);
            // The dialog is modal, so setVisible(true) blocks until the panel hides it after a
            // valid OK. Closing it from the title bar also returns, with the record unchanged.
            JDialog dlg = new JDialog(new JFrame(), true);
            dlg.add(fill);
            dlg.setTitle("Please enter some information to register");
            dlg.pack();
            dlg.setLocationRelativeTo(null);
            dlg.setVisible(true);
        }
        catch (Exception e) {
            ExceptionLog.report(e);
        }
    }
    public long getTimeKey(){return getMacTicks();}
    public String getRecordPath(){
        return recordPath;
    }

    /**
     * Get the record key name from the time key and the record file name
     */
    public String getRecordKeyName(){
        String retVal = getTimeKey()+"";
        // The "/" appended in the constructor guarantees a match, so the suffix is always the bare
        // file name. For example a key of 96 gives "96.infoc.pecos".
        retVal += recordPath.substring(recordPath.lastIndexOf("/")+1);
        return retVal;
    }
}
