/*
 * Builds a fixed release history in code, newest entry first, and hands it out as one shared
 * object that the first getInstance call creates. The constructor calls addRelease once per
 * release and adds notes through the Release that call returns, so each note joins the entry made
 * just before it. getTitle and getDescription read the date and version of whatever sits at index
 * 0 of the public releases list when they are called. toListModel flattens every entry into
 * indented text rows for a Swing list. The state they share is the static instance field and the
 * public releases list, so a change one caller makes to the list is seen by every later reader.
 * The ChangeLog methods catch Exception and pass it to ExceptionLog.report; they then return a
 * fallback of "Error" or null, and the constructor keeps the partial list.
 */
package com.SoldeBex.log;

import java.util.ArrayList;

import javax.swing.DefaultListModel;

/**
 * The title and description reported through Describable both come from the first release in the
 * list: its date and its version string.
 */
public class ChangeLog implements Describable
{
   /**
    * Holds one entry of the log. Fields are public and mutable, so anyone holding a Release can
    * change it after it has been listed. notes starts empty and belongs to this release alone; it
    * is not shared with any other entry.
    */
   public static class Release
   {
      /**
       * Free text that nothing parses or compares. getTitle returns it unchanged, and toListModel
       * prints it after the version on the header row.
       */
      public String date = "";
      /**
       * Also free text, so letters or suffixes are accepted. getDescription returns it unchanged,
       * and toListModel puts it first on the header row.
       */
      public String version = "";
      /**
       * Only callers that add to it directly fill it, as the constructor does through the Release
       * that addRelease returns. The order of those adds is the display order, and a repeated note
       * is kept as a second row.
       */
      public ArrayList<String> notes = new ArrayList<>();
      
      /**
       * Stores the arguments as given. The "" defaults on the fields are overwritten even when
       * null is passed, so a Release built with null keeps null.
       */
      public Release(String date,String version)
      {
         // Neither argument is checked here, and addRelease passes its arguments straight through,
         // so any validation has to happen before addRelease is called.
         this.date = date;
         // Once this line runs the object is complete, apart from notes, which the caller fills
         // afterwards through the public list.
         this.version = version;
      }
   }

   /**
    * Newest first is kept only by the order of addRelease calls in the constructor. The list is
    * public and mutable. Putting another release at index 0 changes what getTitle and
    * getDescription report, and toListModel shows whatever the list holds when it is called.
    */
   public ArrayList<Release> releases = new ArrayList<>();
   
   /**
    * With the list the constructor builds, the title is the date text passed to the first
    * addRelease call, a short written date rather than a name.
    */
   @Override
   public String getTitle()
   {
      // The list size is not checked before the lookup, so an empty list is handled only through
      // the exception path below, not by a branch.
      try
      {
         // Index 0 is the release added first in the constructor, so the title is that entry's
         // date string exactly as written, with no parsing. On an empty list get(0) throws
         // IndexOutOfBoundsException, which is reported and turned into the literal "Error". A
         // null date stored in the release is returned as null, not as "Error".
         return releases.get(0).date;
      }
      catch(Exception ex)
      {
         // Nothing is cached between calls, so with an empty list every call reports a fresh
         // exception before it returns the fallback.
         ExceptionLog.report(ex);
         // Any exception, not only an empty list, is reported and replaced by the same fallback
         // text, so callers cannot tell a failure from a release whose date is literally "Error".
         return "Error"; 
         
      }
   }

   /**
    * The two accessors read the list separately. A release inserted at index 0 between a getTitle
    * call and a getDescription call would pair the date of one entry with the version of another.
    */
   @Override
   public String getDescription()
   {
      // Example: if releases holds a single Release made with version "1.0.09", this returns
      // "1.0.09". If it holds none, get(0) throws and the fallback below is returned instead.
      try
      {
         // Same rule as getTitle, but for the version string of the first entry. Title and
         // description stay paired only because both read index 0 of the same list at call time.
         return releases.get(0).version;
      }
      catch(Exception ex)
      {
         // Reported the same way as in getTitle, so calling both accessors on one empty list
         // produces two reports.
         ExceptionLog.report(ex);
         // Same placeholder as getTitle, so on an empty list both the title and the description
         // read "Error".
         return "Error"; 
         
      }
   }
   
   /**
    * Protected and static, so a subclass can store its own instance before the first getInstance
    * call. Whatever is stored here is what every later caller receives.
    */
   protected static ChangeLog instance = null;
   /**
    * Creates the log on first call and returns the same object afterwards, so the release list is
    * built once per run and shared by every caller. If instance is set back to null, the next call
    * builds a fresh list from the constructor again. Returns null only when creation fails and the
    * failure has been reported, so callers that dereference the result must allow for null.
    */
   public static ChangeLog getInstance()
   {
      // The try covers both the null test and the construction, so an exception from either ends
      // in the catch below instead of reaching the caller.
      try
      {
         // The constructor is protected, so outside this package and its subclasses this test is
         // the only path that creates an instance.
         if(instance==null)
            instance = new ChangeLog();
         
         // Every caller gets this same reference, so an edit to releases made through one caller
         // is seen by getTitle, getDescription and toListModel for all the others.
         return instance;
      }
      catch(Exception ex)
      {
         // If construction throws, the assignment above never runs and instance stays null, so the
         // next call tries to build the log again.
         ExceptionLog.report(ex);
         // Unlike the accessors, no placeholder text or object is produced, and the caller
         // receives null.
         return null; 
         
      }
   }
   
   // Releases are added newest first; the first entry supplies the current date and version.
   protected ChangeLog()
   {
      // The history exists only as calls here. Nothing is loaded from files or resources, so
      // changing it means editing these statements and rebuilding.
      try
      {
         // r only holds the release currently receiving notes. Its starting null is never used,
         // because the first addRelease call reassigns it before any note is added.
         Release r = null; 
         
         
         // Every note line that follows attaches to r, the release returned here, until the next
         // addRelease call replaces r. A note moved below the next addRelease ends up under the
         // wrong release. Because this is the first call, this entry becomes index 0 and supplies
         // both getTitle and getDescription.
         r = addRelease("11/02/26", "26.11.02");
         // notes.add appends, so within one release the notes are shown in the order of these
         // lines.
         r.notes.add("VNS inversions about 2X faster");
         r.notes.add("Run VNS inversions on a cluster using Intel MPI");
         r.notes.add("Run VNS inversions as independent batch process");
         
         // This second entry becomes index 1. Only the entry from the first call feeds getTitle
         // and getDescription, so a newer release has to be written as a new call above that first
         // one to be reported.
         r = addRelease("10/09/26", "26.10.09");
         r.notes.add("Import picks into an existing project from GLi3D files");
         r.notes.add("Importing picks from ASCII (sx sy rx ry pick) files much faster");
         
         r = addRelease("09/25/26", "26.09.25");
         r.notes.add("Marine geometry import has been modified. Receiver coord info now stored in trace table");
         r.notes.add("Geometry error prediction now kept in sync in the picker window");
         r.notes.add("Delay time profile display bug for transition zone has been fixed");
         
         r = addRelease("04/12/26", "26.04.12");
         r.notes.add("Added Digital Array Forming to picker");
         
         // Releases with one note keep the same two-step pattern: an addRelease call, then one
         // notes.add on the object it returned.
         r = addRelease("04/02/26", "26.04.02");
         r.notes.add("Option to create new VNS model when importing SEGY");
         
         r = addRelease("03/05/26", "26.03.05");
         r.notes.add("Added CSV grid import to VNS segy export dialog");
         
         r = addRelease("03/04/26", "26.03.04");
         r.notes.add("Fixed issue causing slow VNS segy export");
         
         r = addRelease("02/25/26", "26.02.25");
         r.notes.add("Added percent update for tomo segy export");
         
         r = addRelease("02/12/26", "26.02.12");
         r.notes.add("Completed transition to SQLITE database");
         r.notes.add("Fixed issues with merging projects caused by database transition");
         
         r = addRelease("02/07/26", "26.02.07");
         r.notes.add("Added database driver entry to project selection dialog");
         r.notes.add("Added flag to ignore HSQLDB file locks");
         r.notes.add("Removed code that added unneeded HSQLDB files");
         
         r = addRelease("01/14/26", "26.01.14");
         r.notes.add("Added symmetry option to azimuthal trace selector");
         
         // Nothing sorts the list by date. A call placed out of sequence would simply be shown out
         // of sequence, with no error.
         r = addRelease("10/23/25", "25.10.23");
         r.notes.add("Fixed segy import dialog size issue");
         
         r = addRelease("10/09/25", "25.10.09");
         r.notes.add("Fixed error creating CSV files for Phoenix connection");
         
         r = addRelease("09/21/25", "25.09.21");
         r.notes.add("Switched default database to SQLite from HyperSQL");
         r.notes.add("Several database modifications to help with large surveys");

         r = addRelease("09/16/25", "25.09.16");
         r.notes.add("Added help to the SEGY dictionary editor ");
         
         r = addRelease("09/05/25", "25.09.05");
         // Two notes in one release may begin with the same text. They are stored as separate
         // strings and print as two separate rows.
         r.notes.add("Huge data modification: Changed import code to remove dependence on XML. ");
         r.notes.add("Huge data modification: Simplified trace table indexing scheme. ");
         
         
         r = addRelease("06/10/25", "25.06.10");
         r.notes.add("Made a number of minor database mods to facilitate Phoenix interconnectivity");
         r.notes.add("Modified default inversion options in VNS tomo");
         
         r = addRelease("12/20/24", "24.12.20");
         r.notes.add("Added ability to have negative increments when merging");
         
         r = addRelease("11/25/24", "24.11.24");
         r.notes.add("Fixed a number of minor issues in the P-SV code");
         
         r = addRelease("07/14/24", "24.07.14");
         r.notes.add("Added ability to start MPI tomography inversions");
         
         r = addRelease("05/17/24", "24.05.17");
         r.notes.add("Fixed and updated the delay time segy export code");
         
         r = addRelease("02/15/24", "24.02.15");
         r.notes.add("Cleaned up database dependency code");
         
         r = addRelease("01/28/24", "24.01.28");
         r.notes.add("Fixed major receiver sort creation bug ");
         
         // This call and the next pass identical date and version text. Nothing merges them, so
         // toListModel prints two identical header rows one after the other, each followed by its
         // own notes.
         r = addRelease("11/3/23", "23.11.03");
         r.notes.add("Added option to toggle unlocked processes in the picker window");
         
         // r now refers to the second of the two identical entries, so the notes below attach to
         // it and not to the entry just above.
         r = addRelease("11/3/23", "23.11.03");
         r.notes.add("Added option to set database values using three point plane definition");
         r.notes.add("Potential memory leak fixed in SEGY import");
         
         // Dates are free text, and zero padding of month and day varies between entries. They are
         // only displayed, never parsed or compared, so a new entry may use either style without
         // affecting anything but its own text.
         r = addRelease("9/25/23", "23.09.25");
         r.notes.add("Added option to remove geometry error analysis frrom delay time sequence");
         r.notes.add("Added a number of minor bug fixes and speed issues to ASCII import tools");
         
         r = addRelease("8/09/23", "23.08.09");
         r.notes.add("Fixed polygon interpolation in VNS window");
         r.notes.add("Added polygon extrapolation in VNS window");
         
         r = addRelease("5/31/23", "23.05.31");
         r.notes.add("Fixed a number of issues relating to very small grid sizes");
         r.notes.add("Fixed file copy code, can now handle any size file");
         r.notes.add("Added binary trace table backup code, much faster than CSV backup");
         
         r = addRelease("5/08/23", "23.05.08");
         r.notes.add("New import decimation option attempts to ensure similar fold for all receivers");
         r.notes.add("Select output pick name in the Pick Nearest Time picker");
         r.notes.add("Simple and fast dialog to add/subtract pick times");
         r.notes.add("Compute option for MinOffset/MaxOffset added");
         
         r = addRelease("1/13/23", "23.01.13");
         r.notes.add("Additional FlexLM licensing updates");
         r.notes.add("Modified SEGY import to allow trace filtering based on receiver sensor number");
         r.notes.add("Minor bug fixes");
         
         r = addRelease("12/09/22", "22.12.09");
         r.notes.add("Updated FlexLM licensing code");
         r.notes.add("Modified Trace Mixer to work with any group/sort");
         r.notes.add("Added new trend export format");
         
         r = addRelease("5/24/22", "22.05.24");
         r.notes.add("New uphole survey framework");
         r.notes.add("Create a clone of the current VNS model");
         r.notes.add("Import the delay time velocity model into a VNS model");
         r.notes.add("Import the uphole survey model into a VNS model");
         r.notes.add("Smooth the VNS model");
         r.notes.add("Display delay time refractors on VNS profiles");
         r.notes.add("New way of constraining tomography inversion");
         
         
         
         r = addRelease("4/7/22", "22.04.07");
         r.notes.add("Two new shortcuts have been added to delay time modeling");
         r.notes.add("Use database columns to define datums - delay time statics");
         r.notes.add("Option to use picks to generate a spatially smooth moveout trend");
         
         r = addRelease("3/7/22", "22.03.07");
         r.notes.add("Significant improvement in VNS tomography algorithm - better, higher resolution velocity fields");
         
         r = addRelease("2/25/22", "22.02.25");
         r.notes.add("Moveout trend display - export trends to CSV files");
         
         
         
         
         r = addRelease("2/18/22", "22.02.18");
         r.notes.add("Picker window - scroll/zoom horizontally using the mouse wheel");
         r.notes.add("Picker window - added scrolling hot keys");
         r.notes.add("Picker window - added zoom in/out hot keys");
         r.notes.add("Color scales - Easy to share color scale ranges via global range");
         
         r = addRelease("1/25/22", "22.01.25");
         r.notes.add("date time issue fixed");
         
         r = addRelease("1/14/22", "22.01.14");
         r.notes.add("TomoVNS update extrapolation speed issue fixed");
         
         r = addRelease("1/7/22", "22.01.07");
         r.notes.add("Fixed bug in 2D FFT filter");
         r.notes.add("Added hot key to picker - toggles selected process");
         r.notes.add("Save profile line options");
         
         
         
         r = addRelease("12/27/21", "21.12.27");
         r.notes.add("Added 2D FFT filter to aid manual picking of very noisy data");
         r.notes.add("Removed SQLite dependencies");
         
         
         r = addRelease("11/22/21", "21.11.22");
         r.notes.add("Added option to save predicted travel times during VNS tomo update");
         
         r = addRelease("10/29/21", "21.10.29");
         r.notes.add("Added Gridded Velocity Analysis");
         r.notes.add("Added tools to simplify Phoenix connectivity");
         
         r = addRelease("7/30/21", "21.07.30");
         r.notes.add("Added manual limits to Delay Time Velocity Analysis");
         r.notes.add("Added brute stack process to help pick noisy data");
         
         r = addRelease("4/29/21", "21.04.29");
         r.notes.add("* Added ability to run TomoVNS update in independent thread - allows use of rest of program while running *");
         
         r = addRelease("2/23/21", "21.02.23");
         r.notes.add("Added ability to use shot gathers for branch assignment and moveout trends");
         r.notes.add("Added additional options for amplitude onset picker");
         r.notes.add("Added some VTI options to TomoVNS (constant delta/epsilon)");
         
         r = addRelease("3/31/20", "20.03.31");
         r.notes.add("Delay time update now correctly ignores killed shots/receivers");
         r.notes.add("Version used to create project is now logged in ProjectDescription.xml");
         r.notes.add("Added hotkeys to linear moveout trend windows - use 'a' to add a point and 'f' to finish assigning trend");
         r.notes.add("Removed Elevation from spatial smoothing dialog - added separate elevation smoothing option");
         r.notes.add("Lowered minimum precomputed pick gather spacing and radius to 1");
         r.notes.add("Lowered minimum offset bin size to 1");
         r.notes.add("Fixed ProjectID numbering bug when merging merged projects");
         r.notes.add("Fixed branch assignment CSV import/export");
         r.notes.add("Added option to force traces to zero mean before stacking - to deal with biased traces");
         
         
         r = addRelease("12/23/19", "19.12.23");
         r.notes.add("* TomoVNS and Eikonal models now save automatically after each iteration *");
         r.notes.add("Added an option to select interpolated LMO trend as user-defined trend at any given location");
         r.notes.add("Added screencapture button to LMO trend windows - must paste into drawing program after clicking button");
         r.notes.add("Creating a TomoVNS or Eikonal model using the interactive model builder now correctly selects the new model in the respective tomo window");
         r.notes.add("Expanded the allowed range of some plot display options");
         r.notes.add("Pick copy dialog now provides a confirmation popup after successfully copying picks");
         r.notes.add("Fixed a bug causing incorrect gather display when importing the trace table from a csv backup");
         r.notes.add("Lowered the minimum refractor velocity smoothing radius in advanced delay time options");
         r.notes.add("Added a pick import/export option using separate Shot/Receiver Line/Point (4 column)");
         r.notes.add("Lowered minimum max/min offset difference in TomoVNS to 10 ft/m");
         r.notes.add("Statics and tomo datum columns no longer appear in merge - this was causing a lot of clutter in merged projects");
         r.notes.add("Eikonal/TomoVNS profiles now appear as white on minimap");
         r.notes.add("Recently added VNS velocity limits are no longer on by default - added a toggle switch that is off by default");
         
         r = addRelease("9/25/19", "19.09.25");
         r.notes.add("Fixed a bug in the prior release which resulted in ControlPointAdd not working in the stack picker");
         r.notes.add("Added a custom combined Line/Point pick import");
         r.notes.add("Added intermediate and final datum columns to Eikonal when using velocity as intermediate datum");
        
         r = addRelease("9/12/19", "19.09.12");
         r.notes.add("Fixed display bug in TomoVNS mouseover text");
         r.notes.add("Fixed a bug related to picking hidden traces not in selected branch");
         r.notes.add("Re-enabled receiver sort and bin sort");
         r.notes.add("Fixed a bug related to marine VNS model creation");
         r.notes.add("Fixes to shallow tomo velocity modeling");
         r.notes.add("* Fixed a major project merge bug *");
         r.notes.add("Added rubber band polarity flip functionality");
         r.notes.add("Fixed a marine import bug where Receiver PointDepth was not being imported");
         
         
         
         r = addRelease("2/11/19", "19.02.11");
         r.notes.add("* Major Java-related performance fix for large surveys *");
         r.notes.add("* Enabled project tracecounts greater than 2.1 billion *");
         r.notes.add("* Allowed delay time and TomoVNS to run with more than 2.1 billion traces *");
         r.notes.add("* Added ability to import velocity SEG-Y into existing TomoVNS model *");
         r.notes.add("Fixed a bug related to using fixed velocity for intermediate datums in TomoVNS");
         r.notes.add("Added a reversed rainbow color scale default");
         r.notes.add("TomoVNS now stores initial parameters in history");
         
         
         r = addRelease("8/15/18", "18.08.15");
         r.notes.add("Added optional dynamic range compression to delay time update - see advanced options");
         r.notes.add("Enabled use of a velocity as intermediate datum for TomoVNS");
         r.notes.add("Added optional minimum forced velocity increase to TomoVNS update");
         r.notes.add("Added option to highlight selected intermediate datum");
         
         
         r = addRelease("5/14/18", "18.05.14");
         r.notes.add("Fixed a bug related to opening projects in the prior release");
         r.notes.add("Fixed a pick copy bug");
         r.notes.add("Fixed a bug in the stack picker causing picks < 0 to not be killed");
         r.notes.add("Changed TomoVNS and Eikonal3D code to handle memory errors on large surveys");
         r.notes.add("Allow polygon limits for GLI pick file export");
         r.notes.add("Added Velocity at Constant Elevation option to TomoVNS model Map View");
         r.notes.add("Fixed a critical TomoVNS model bug in 18.05.08 release - this release replaces that one");

         r = addRelease("2/21/18", "18.02.21");
         r.notes.add("* Significant upgrade to TomoVNS interpolator *");
         r.notes.add("* Added support for uphole surveys *");
         r.notes.add("* Added ability to add SEG-Y files to existing projects (does not work with marine decimation yet) *");
         r.notes.add("Fixed/improved several other interpolators");
         r.notes.add("Added a picker hotkey to display trace header info");
         r.notes.add("Fixed some state-related database bugs");
         r.notes.add("Fixed a bug where ensemble workers did not reload properly");
         r.notes.add("Some changes to project handling logic");
         
         r = addRelease("10/9/17", "17.10.09");
         r.notes.add("Fixed issues in TomoVNS interpolator");
         
         r = addRelease("9/20/17", "17.09.20");
         r.notes.add("Added mouseover text data display to tomo profiles");
         r.notes.add("Added polygon pick kill option to delay time pick histogram");
         r.notes.add("Added greyscale option for profile QC stacks");
         
         r = addRelease("8/8/17", "17.08.08");
         r.notes.add("Fixed bug in shot/receiver stack picker inline/crossline grouping");
         
         r = addRelease("7/28/17", "17.07.28");
         r.notes.add("Allow grouping by inline/crossline in shot/receiver stack picker");
         r.notes.add("Added some zoom locking options");
         
         
         r = addRelease("7/14/17", "17.07.14");
         r.notes.add("Fixed major autopicker bug");
         r.notes.add("Fixed marine import");
         
         r = addRelease("6/9/17", "17.06.09");
         r.notes.add("Fixed a bug introduced in prior release that prevented receiver gathers from loading");
         
         r = addRelease("6/1/17", "17.06.01");
         r.notes.add("Added ability to define custom node spacing for VNS");
         r.notes.add("Fixed a bug related to merging projects");
         r.notes.add("Lowered some minimum allowed values for spacing and sample interval");
         
         r = addRelease("4/7/17", "17.04.07");
         r.notes.add("Fixed a small bug preventing certain projects from being built in compressed mode");
         
         r = addRelease("4/4/17", "17.04.04");
         r.notes.add("Added a few things to tomo SEG-Y output");
         r.notes.add("Improvements made to VNS wavefront propagation");
         r.notes.add("Added some tomo profile options");
         r.notes.add("Added support for Paradigm 17");
         
         r = addRelease("3/7/17", "17.03.07");
         r.notes.add("Added change to SEG-Y viewer");
         r.notes.add("Added CDP header to output tomo velocity SEG-Y files");
         r.notes.add("Added receiver display on mouse move to main Basemap");
         r.notes.add("Added Close functionality to SEG-Y/Dictionary Editor");
         r.notes.add("Added ability to display details of VNS model");
         r.notes.add("Fixed a bug in both eikonal and VNS tomography related to float/double accuracy");
         r.notes.add("Fixed a bug in both eikonal and VNS tomography related to threading");
         r.notes.add("Cleaned up some menu items");
         
         r = addRelease("12/2/16", "16.12.02");
         r.notes.add("Added ability to kill picks outside time window in autopickers");
         r.notes.add("Fixed issue with Paradigm-15.5 connectivity");
         r.notes.add("Minor changes to VNS tomography");
         
         r = addRelease("10/10/16", "16.10.10");
         r.notes.add("Added support for Paradigm 15.5");
         r.notes.add("Trace table now properly stores picks as floats");
         r.notes.add("Various minor bug fixes");
         r.notes.add("Minor changes to VNS tomography");
         r.notes.add("Significantly lowered minimum location separation limit in Tomo interactive model builder");
         
         r = addRelease("8/11/16", "16.08.11");
         r.notes.add("Decreased minimum allowed tomo node spacing to 1 ft/m");
         r.notes.add("Fixed a bug that caused tomo to not ignore killed picks");
         r.notes.add("Fixed a localization bug related to decimal separators in slider");
         
         r = addRelease("7/15/16", "16.07.15");
         r.notes.add("Fixed a localization bug related to decimal separators on import");
         r.notes.add("Small bug fixes to tomography");
         
         r = addRelease("6/20/16", "16.06.20");
         r.notes.add("Water velocity in Tomo interactive model now set properly");
         r.notes.add("Various small bug fixes in Tomo");
         r.notes.add("Velocity smoothing change");
         
         r = addRelease("3/30/16", "16.03.30");
         r.notes.add("Added option to display predicted picks for both Tomo and DT");
         r.notes.add("Allows user to set Epos username for Echos functions");
         
         r = addRelease("3/17/16", "16.03.17");
         r.notes.add("Small bug fixes to tomography");
         r.notes.add("Increased max number of samples for SEG-Y output");
         r.notes.add("Fixed a bug related to Echos import");
                  
         r = addRelease("1/13/16", "16.01.13");
         r.notes.add("Added export picks using FFID/Receiver PointNumber");
         r.notes.add("Numerous bug fixes");
         
         r = addRelease("12/3/15", "15.12.03");
         r.notes.add("Fixed a bug related to Echos spreadsheet import");
         
         r = addRelease("11/24/15", "15.11.24");
         r.notes.add("Can now use uphole survey to constrain VNS velocity model");
         r.notes.add("Additional fixes to grid smoothing");
         r.notes.add("Fixed a bug releated to grid smoothing at very large radii");
         r.notes.add("TomoVNS add TOMOVNS_MAXDEPTH column to shot/rec tables when max depth viewed");
         r.notes.add("Exception logs now save the version number");
         r.notes.add("Now saves list of original SEG-Y files used to create project");
         r.notes.add("Basemap display now shows average value for selected column");
         r.notes.add("Added Echos integration");
                  
         r = addRelease("9/16/15", "15.09.16");
         r.notes.add("Fixed a bug related to tracking in the threshold auto picker");
         
         r = addRelease("9/14/15", "15.09.14");
         r.notes.add("TomoVNS update - added ability to turn off smoothing (set to zero)");
         r.notes.add("TomoVNS - added ability to create model using interactive model builder");
         r.notes.add("TomoVNS - Travel times through water layer now computed for display purposes");
                  
         r = addRelease("7/21/15", "15.07.21");
         r.notes.add("Added ability to lock shallow velocity during TomoVNS update");
         r.notes.add("Added extra options for pick export");
         
         r = addRelease("7/13/15", "15.07.13");
         r.notes.add("Fixed a critical stacking bug");
         
         r = addRelease("7/7/15", "15.07.07");
         r.notes.add("Fixed a bug related to Tomography stacks not being displayed");
         
         
         
         r = addRelease("7/6/15", "15.07.06");
         r.notes.add("Significant TomoVNS fix");
         r.notes.add("Added option to limit shot/receiver stacks to polygon");
         r.notes.add("Removed requirement that data be shot sorted when autopicking");
         
         r = addRelease("6/19/15", "15.06.19");
         r.notes.add("Significant improvements made to all tomo methods");
         r.notes.add("Checking for duplicates in shot/rec table causes Duplicate flag to be set");
         
         r = addRelease("6/15/15", "15.06.15");
         r.notes.add("VNS tomography algorithm updated, bugs fixed");
         r.notes.add("Removed an unused licensing function that could potentially cause issues with checkout");
         
         r = addRelease("6/10/15", "15.06.10");
         r.notes.add("Shot/receiver delay time stacks now honor killed traces");
         r.notes.add("VNS tomo update optimized");
         
         // A release with no notes is allowed. It still produces its header row and the separator
         // row in toListModel, two rows in total.
         r = addRelease("6/2/15", "15.06.02");
         
         // r is reassigned here, so the release just above keeps its empty notes list and shows
         // only its header and separator rows.
         r = addRelease("5/22/15", "15.05.22");
         r.notes.add("Can now define grid using three corners");
         r.notes.add("Option to export Eikonal tomo model using project grid");
         r.notes.add("Added trace data value display to SEGY view dialog");         
         r.notes.add("Added checks for valid SHOTID");
         r.notes.add("Temporarily disabled refraction database backup for files that are too large");
         
         r = addRelease("4/23/15", "15.04.23");
         r.notes.add("Added automatic backup of refraction database whenever project is opened");
         r.notes.add("Added option to manually back up refraction database - second option under Database menu");
         r.notes.add("Added line color display when viewing receivers");
         r.notes.add("Basemap window - grid interpolation can now use shots and/or receivers");
         r.notes.add("Recompute total fold for shots and receivers (under Picking menu)");
         
         r = addRelease("4/6/15", "15.04.06");
         r.notes.add("Fixed  bug model profile display window");
         r.notes.add("SEG-Y and dictionary editor is now a stand-alone window");
         r.notes.add("Added option display delay time model results as a grid");
         r.notes.add("Added reload all plots button in MultMap");
         r.notes.add("Added AGC option to put output sample at bottom of time window");
         
         r = addRelease("3/27/15", "15.03.27");
         r.notes.add("Fixed minor geometry database display bug");
         
         r = addRelease("3/26/15", "15.03.26");
         r.notes.add("Fixed major error handling bug related to logging of application exceptions");
         
         r = addRelease("3/6/15", "15.03.06");
         r.notes.add("Fixed possible bug in pick copy dialog");
         r.notes.add("Added option to control velocity variation limits in delay time analysis");
         r.notes.add("Minor bug fixes");
         
         
         r = addRelease("2/27/15", "15.02.27");
         r.notes.add("Added new tomography algorithm - node spacing varies on Z axis");
         r.notes.add("Improved code that creates shot/receiver stacks");
         r.notes.add("Modified delay time anisotropy code");
         r.notes.add("Added column filter option during project import");
         r.notes.add("Added offset limits for killing picks");
         r.notes.add("Added option to control anisotropic delay time grid size");
         r.notes.add("Added option to control max allowed delay time anisotropy");
         r.notes.add("Fixed bug when using hot key to copy auto picks to user picks");
         r.notes.add("Added creation options to tomo history");
         r.notes.add("Minor fix to boundary conditions for receivers in tomography");
         r.notes.add("Raised trace display limits in Shot/Receiver stacks");
         
         
         
         r = addRelease("11/21/14", "14.11.21");
         r.notes.add("Fixed UNC Paths on windows for accessing data files across a mapped network drive.");
         r.notes.add("Changed Versioning numbers to: YEAR.MONTH.DAY");
         
         // From this entry down, versions use dotted release numbers rather than the scheme named
         // in the notes of the release above. Nothing parses, sorts or compares version strings,
         // so position in the list is the only order they have.
         r = addRelease("11/7/14", "1.7.0");
         r.notes.add("Can now define polygon while zooming/unzooming");
         r.notes.add("Many changes to tomography, including:");
         r.notes.add("Ability to create new model by smoothing current model");
         r.notes.add("Ability to create new model by specifying new node spacings and depth");
         r.notes.add("Initialize tomo velocity field using delay time model");
         
         r = addRelease("10/29/14", "1.6.3");
         r.notes.add("Fixed bug related to project name entry in previous release");
         
         r = addRelease("10/23/14", "1.6.2");
         r.notes.add("Tomography can now handle much larger surveys (even larger than before)");
         r.notes.add("Added option to immediately unkill shots or receivers in Stack Picker");
         
         // This version text ends in a letter suffix. Versions are only joined into display text,
         // so any characters are accepted, and only its position in the list places it against the
         // neighbouring entries.
         r = addRelease("9/22/14", "1.6.2b");
         r.notes.add("Beta code for shear statics (converted wave)");
         
         r = addRelease("9/19/14", "1.6.1");
         r.notes.add("Added code to import DT info from other projects");
         
         r = addRelease("9/12/14", "1.6.0");
         r.notes.add("Bug fixes from previous two removed releases");
         
         r = addRelease("8/23/14", "1.5.8");
         r.notes.add("Tomography test code changes");
         r.notes.add("Projects now have .xtref extension");
         
         r = addRelease("8/12/14", "1.5.7");
         r.notes.add("Massive changes to tomography code - beta");
         
         r = addRelease("6/18/14", "1.5.6");
         r.notes.add("Significant improvements to tomo statics computation options");
         
         r = addRelease("6/16/14", "1.5.5");
         r.notes.add("Added KillPicksUsingDelayTimeSolution hot key - works with geometry correction display in upper-left picker window");
         r.notes.add("Fixed a bug related to profiles");
         r.notes.add("Added an 'Exit Flatirons' option to the 'Project' menu");
         
         r = addRelease("5/27/14", "1.5.4");
         r.notes.add("Added axis locking icons to several map displays");
         r.notes.add("Added ability to create stacks for all profiles, versions, and statics fields automatically");
         r.notes.add("Added histogram displays to column difference window, basemap, and delay time model window");
         r.notes.add("Fixed some bugs in the Shot/Receiver stack picker");
         
         r = addRelease("4/24/14", "1.5.3");
         r.notes.add("Added approximate node hit count to tomography analysis");
         r.notes.add("Tomography node hit counts may be displayed in profile and map views");
         r.notes.add("Tomography node hit counts may be exported to SEG-Y");
         
         r = addRelease("4/14/14", "1.5.2");
         r.notes.add("Pick color in Shot/Receiver stacks can now be changed");
         r.notes.add("Users now have some control over font sizes - look under the Windows menu");
         r.notes.add("A new tomography update algorithm has been added. It can handle far larger surveys but is ~15% slower");
         
         r = addRelease("3/31/14", "1.5.1");
         r.notes.add("Can now set license server location using environment variables");
         
         r = addRelease("3/11/14", "1.5.0");
         r.notes.add("Picks persist in the Shot/Receiver stack picker");
         r.notes.add("Automated restack capability Shot/Receiver stack picker");
         r.notes.add("Fixed a bug related to 'ControlPointAdd' in Shot/Receiver stack picker");
         r.notes.add("Fixed internal bugs");
         
         // From here several calls follow one another without blank lines. Layout has no effect:
         // statement order alone decides list order and which release each note joins.
         r = addRelease("2/5/14", "1.4.9");
         r.notes.add("Fixed some internal bugs");
         // Each of these short releases has exactly one note, so toListModel gives each three
         // rows: the header, the note and the separator.
         r = addRelease("2/3/14", "1.4.8");
         r.notes.add("Fixed a bug in the interactive model builder");
         r = addRelease("1/27/14", "1.4.7");
         r.notes.add("Minor bug fixes");
         r = addRelease("12/28/13", "1.4.6");
         r.notes.add("Removed calendar event that terminates program after December 27");
         r = addRelease("12/11/13", "1.4.5");
         r.notes.add("Added ability to import SPS files and populate SEG-Y headers");
         
         r = addRelease("11/20/13", "1.4.4");
         r.notes.add("'Show shots/receivers' bug fixed in Multimap");
         r.notes.add("Can now interpolate to grid in Basemap");
         r.notes.add("Pen mode option added to picker");
         r.notes.add("Added model-building with user-defined LVL data");
         
         r = addRelease("10/15/13", "1.4.3");
         r.notes.add("Added a 'no event' option to the 'Shift user picks' tool in the picker");
         
         r = addRelease("10/02/13", "1.4.2");
         r.notes.add("Fixed a bug that was causing output tomo velocities to be truncated");
         
         r = addRelease("10/01/13", "1.4.1");
         r.notes.add("Shared trace table code tweaks");
         r.notes.add("Added DTA_BadPickCount output to delay time analysis");
         r.notes.add("Worked on statics computation code");
         
         r = addRelease("8/26/13", "1.4.0");
         r.notes.add("Updated the tomography code");
         r.notes.add("Customizable double click interval");
         
         r = addRelease("8/6/13", "1.3.7");
         r.notes.add("Fixed trace table indexing bug on very large surveys");
         r.notes.add("Added ability to extrapolate outside smoothed polygon");
         
         r = addRelease("8/5/13", "1.3.6");
         r.notes.add("New display added to compare different project data (Database --> Compare other project...)");
         r.notes.add("Processing sequence my be displayed on either side of picker window");
         r.notes.add("Optional pick time shift added to tomo analysis");
         
         r = addRelease("7/22/13", "1.3.5");
         r.notes.add("Multiple basemap display");
         r.notes.add("Tomography statics computation - compute intermediate datum at velocity");
         r.notes.add("Segy  export - killed traces/shots/receivers marked as TraceCode 2");
         
         r = addRelease("7/3/13", "1.3.4");
         r.notes.add("Export tomography velocity model to SEGY file'");
         r.notes.add("Modified picking to honor zoom viewport'");
         
         
         r = addRelease("5/17/13", "1.3.3");
         r.notes.add("Project names may contain '-' and '_'");
         r.notes.add("Uphole information may be used to constrain tomographic velocities");
         r.notes.add("Single-trace polarity flip hot key fixed");
         
         r = addRelease("4/25/13", "1.3.2");
         r.notes.add("ASCII export from trace table added");
         r.notes.add("User-selectable refractor velocity smoothing radius");
         
         r = addRelease("3/25/13", "1.3.1");
         r.notes.add("Users may now select the minimum valid fold for delay time analysis");
         r.notes.add("Picker navigation display - up to three columns may be used for filtering");
         r.notes.add("Batch trace kill option bug fixed");
         
         r = addRelease("3/12/13", "1.3.0");
         r.notes.add("Added new picker window to display multiple offset gathers");
         r.notes.add("Fixed bug in the tomo display code");
         r.notes.add("Application now saves list of open tabs when closed; 'Load saved tabs' option added.");
         
         r = addRelease("1/18/13", "1.2.9");
         r.notes.add("Fixed minor issue with SQL string construction");
         
         r = addRelease("1/7/13", "1.2.8");
         r.notes.add("All SQL query strings saved");
         
         r = addRelease("12/31/12", "1.2.7");
         r.notes.add("Added predicted error vectors to the picker basemap display");
         r.notes.add("User can select to update branch during geom correction");
         
         r = addRelease("12/28/12", "1.2.6");
         r.notes.add("Fixed shot polarity bug in shot/receiver stack window");
         r.notes.add("Fixed yet another issue with importing picks");
         
         r = addRelease("12/10/12", "1.2.5");
         r.notes.add("Linear moveout trend using traces dialog has significant imporovements");
         r.notes.add("Added worker which can remove traces based on floating point header values");
         r.notes.add("Project units may be changed");
         
         r = addRelease("12/6/12", "1.2.4");
         r.notes.add("Added option to open SEG-Y viewer/dictionary editor to application 'Project' menu.");
         r.notes.add("Closing SEG-Y viewer/dictionary editor no longer exits program.");
         
         r = addRelease("12/4/12", "1.2.3");
         r.notes.add("Gray scale trace plotting in picker window");
         r.notes.add("Importing FBP_USER bug fixed");
         
         r = addRelease("11/15/12", "1.2.2");
         r.notes.add("Added ability to smooth within polygon");
         
         r = addRelease("11/14/12", "1.2.1");
         r.notes.add("Numerous bug fixes/updates");
         
         r = addRelease("10/23/12", "1.2.0");
         r.notes.add("Beta version of 3D tomography - single cpu version");
         r.notes.add("Can now drag receivers in picker basemap window");
         r.notes.add("Hot key to kill current shot/receiver");
         
         // This call and the next share the same version text but pass different dates, so their
         // header rows differ only in the date part.
         r = addRelease("10/17/12", "1.1.32");
         r.notes.add("Can plot branch locations on basemap");
         
         // r now points to the second entry with that version text, so its notes appear under the
         // second of the two matching version headers.
         r = addRelease("10/15/12", "1.1.32");
         r.notes.add("Fixed bug which reset anisotropy data");
         r.notes.add("Added input data processing flow, used to tie dynamite/vibe surveys");
         r.notes.add("Added Flag column to shot/receiver table. Flags may be set in shot/receiver stack window");
         r.notes.add("Added new delay time model profile window, found under Delaytime menu");
         r.notes.add("Added fold plots to basemap");
         
         r = addRelease("9/27/12", "1.1.31");
         r.notes.add("Pick window spider plot modified, kill and select options added");
         
         r = addRelease("9/24/12", "1.1.30");
         r.notes.add("Some branch assignment options saved, unzoom irritant fixed");
         
         r = addRelease("9/20/12", "1.1.29");
         r.notes.add("Added rubber band trace kill");         
         r.notes.add("Added batch process to kill traces with DC bias");         
         
         r = addRelease("9/18/12", "1.1.28");
         r.notes.add("Modified project merge logic to enamble line/point/ffid increments");
         
         r = addRelease("9/11/12", "1.1.23");
         r.notes.add("Option to import multiple projects simultaneously");
         r.notes.add("Option to open project without having to shut program down first (BETA!!!!)");
         r.notes.add("Database display aimed at 2D surveys (beta)");         
         
         r = addRelease("8/29/12", "1.1.22");
         r.notes.add("New delay time shift options in branch window");
         r.notes.add("Added FFID/Channel pick IO");
                  
         r = addRelease("8/27/12", "1.1.21");
         r.notes.add("Added bulk time shift to statics wizard");
         r.notes.add("Fixed bug in color scale"); 
         r.notes.add("Fixed bug in 2D tomography");
         r.notes.add("Lots of changes to the segy import wizard");
         r.notes.add("Modified the column math dialog");
         r.notes.add("Modified shot/receiver database windows");
         r.notes.add("Sort the shot/receiver tables by clicking on a column header");
         r.notes.add("Fixed bug in 2D tomography");
         r.notes.add("Added percent complete and ETA to progress bars");
         
         r = addRelease("8/20/12", "1.1.20");
         r.notes.add("Added option to color trace background by receiver linenumber");
         r.notes.add("Beta version of multi shot pick window.");
         
         r = addRelease("8/13/12", "1.1.19");
         r.notes.add("Added rubberband picking modes");         
         r.notes.add("Fixed bug in prior pick logic that prevented picks from being deleted");         
                  
         r = addRelease("8/7/12", "1.1.18");
         r.notes.add("Confirm that app has read/write permissions in safe way");         
         r.notes.add("Fixed off-by-one Fold count");         
         r.notes.add("Fixed severe issue with very low fold receivers");         
         
         r = addRelease("8/3/12", "1.1.17");
         r.notes.add("Can now drag shots from within picker basemap window"); 
         r.notes.add("Pick version colors and sizes shared between windows");         
         r.notes.add("Pick event selection now shared between windows");         
         r.notes.add("Descending sort order option in picker window navigation tab");         
         r.notes.add("New hot key - pick event nearest cursor time");         
         r.notes.add("Most hot keys are now active when the cursor is over the basemap");         
         
         r = addRelease("7/16/12", "1.1.16");
         r.notes.add("New inline/crossline offset pick window");         
         r.notes.add("Option to compute V0 from uphole information");         
         
         r = addRelease("7/3/12", "1.1.15");
         r.notes.add("2D tomography - beta version");         
         r.notes.add("Delay time errors now updated when new picks made");         
         
         r = addRelease("6/28/12", "1.1.14");
         r.notes.add("Re-worked the theshold autopicker logic");
         r.notes.add("Grid definition now done automatically");
         r.notes.add("Dragger dialog now works with receivers");                  
         r.notes.add("Application can now be extended with user code...details to follow");
         
         r = addRelease("6/6/12", "1.1.13");
         r.notes.add("ScreenCapture menu no longer visible when making screencapture");         
         
         r = addRelease("6/5/12", "1.1.12");
         r.notes.add("Added kill buttons to tabs");         
         
         r = addRelease("6/4/12", "1.1.11");
         r.notes.add("Traces may be displayed using wiggles in the stack comparison window");
         r.notes.add("Group navigation skips empty groups");
         r.notes.add("Fixed bug in picker causing multiple refeshes");
         r.notes.add("Modified the threshold auto picker, perhaps for the better");
         r.notes.add("Numerous minor bug fixes and enhancements");
         
         r = addRelease("5/29/12", "1.1.10");
         r.notes.add("Modified the layout of several windows to make the program usable on small laptop screens");
         r.notes.add("New hot key option added - AddSinglePickNoSnap. Does not snap to nearest event");
         r.notes.add("Added restrictions to limit the number of columns which may be added to the trace table");
         r.notes.add("Numerous minor bug fixes and enhancements");
         
         r = addRelease("5/23/12", "1.1.09");
         r.notes.add("Added shot/receiver pick counter - look under Picking ==> Compute shot/receiver pick count ");         
         r.notes.add("Bug fixed in prior pick logic - picks naw saved in database");         
         
         r = addRelease("5/21/12", "1.1.08");
         r.notes.add("Added duplicate entry analysis to shot and receiver tables");         
         r.notes.add("Added ability to select hidden shots and receivers in the picker window");         
         
         r = addRelease("5/18/12", "1.1.07");
         r.notes.add("Added hot keys to copy auto picks to user picks");
         r.notes.add("DATUM_FINAL now set to correct value when computing statics");
         r.notes.add("Some parameters saved in the model building window");
         r.notes.add("Fixed import bug - handles column names with spaces or special characters");
         r.notes.add("Fixed trace mixer bug - handles killed traces");
         r.notes.add("Improved prior-pick logic");
         
         
         r = addRelease("5/16/12", "1.1.06");
         r.notes.add("Added option to recreate trace table indices - used for recovery");
         r.notes.add("Fixed table editing bug - database values may be directly edited in table now");
         // Statements run in order regardless of blank lines, and the release above stops
         // receiving notes as soon as this call replaces r.
         r = addRelease("5/15/12", "1.1.05");
         r.notes.add("Fixed bug in Apply Delay Time Shifts module");
         r = addRelease("5/14/12", "1.1.04");
         r.notes.add("QC stack issue fixed(?) ");
         r.notes.add("Trend curve definition handles improper user input");
         r.notes.add("Semblance computation improved");
         
         r = addRelease("5/4/12", "1.1.03");
         r.notes.add("Option to save screen captures as jpeg");
         r.notes.add("Bug fixed in profile QC stacks");         
         
         r = addRelease("4/30/12", "1.1.02");
         r.notes.add("Added SEG-Y viewing to the new SEG-Y import wizard");
         r.notes.add("Added an option to limit the number of traces scanned in the new SEG-Y import wizard");         
         r.notes.add("Cleaned up the new profile-based offset picker window");         
         
         r = addRelease("4/27/12", "1.1.01");         
         r.notes.add("Fixed a bug in the threshold autopicker");         
         r.notes.add("Added fold to the shot/receiver tables (set on import)");         
         r.notes.add("Picker window - select on any unique column (not just ID)");         
         
         r = addRelease("4/25/12", "1.1.0");
         r.notes.add("New picker window, picks offset plane gathers generated from 2D profiles (Beta!)");
         r.notes.add("Zero-mean option when applying linear moveout - surprisingly useful!");
         r.notes.add("Added optional database restrictions in the pick copy dialog");
         r.notes.add("Fixed problem killing picks in moveout trend dialog");
         
         r = addRelease("4/20/12", "1.0.15");
         r.notes.add("Branch assignment dialog modified extensively");
         r.notes.add("Bug in SP1 import fixed");
         r.notes.add("Reworking profile manager code....");         
         
         r = addRelease("4/19/12", "1.0.14");
         r.notes.add("Shot/receiver stack window now has splitter-resize arrows. ");
         r.notes.add("Added scroll bars to delay time model window");
         r.notes.add("Fixed issue with polygon usage in model building window");
         r.notes.add("Modify model dialog defaults to editing column you are currently viewing in the map");
         r.notes.add("Movement vectors only drawn if shot/receiver moved");
         r.notes.add("Sorting by trace azimuth in the picker window fixed");
         r.notes.add("User selected shot/receiver symbols in model window");
         r.notes.add("Fixed receiver ID / shot ID confusion on geometry update");
         
         r = addRelease("4/18/12", "1.0.13");
         r.notes.add("Shot/receiver stack window now has user-defined navigation order. ");
         r.notes.add("After killing a shot (or receiver) the picker moves to the next shot (or receiver) in the navigation order");
         r.notes.add("Wiggle display options added to shot/receiver stacks display");
         r.notes.add("Added DC Bias measure to Noise level worker");
         r.notes.add("The new SEG-Y project import wizard is a work in progress");                 
         
         // This call and the next share the same date text but pass different versions. They stay
         // separate entries, and the higher version text is listed first because its call comes
         // first.
         r = addRelease("4/16/12", "1.0.12");
         r.notes.add("Sparse CMP gathers may be used to pick stacking velocities (much faster for large 3D surveys)");
         r.notes.add("AzimuthMoved now computed, in addition to DistanceMoved");
         r.notes.add("Bug in statics computation fixed");
         r.notes.add("Must always use an intermediate datum");
                  
         r = addRelease("4/16/12", "1.0.11");
         r.notes.add("ASCII column-delimited import (Database ==> Import ==> Open ASCII import window) WORK IN PROGRESS!!");
         r.notes.add("Added boolean trace selection worker (used in batch-only mode for now)");
         
         r = addRelease("4/13/12", "1.0.10");
         r.notes.add("Added change log");
         r.notes.add("Added scroll bars in main basemap display");
         r.notes.add("Branch interpolation method option - inverse square or inverse fourth");
                  
         // This is the last addRelease call, so this release is the final list element.
         // toListModel shows it at the bottom, just before the closing separator row.
         r = addRelease("4/12/12", "1.0.09");
         r.notes.add("Use sparse CMP gathers in pick window");
         r.notes.add("Geometry error spider plot in pick window");
         // After this note the try block has nothing more to run. r goes out of scope, and only
         // the list keeps the releases.
         r.notes.add("Added new hot keys");
                  
         
         
         
      }
      catch(Exception ex)
      {
         // Any exception while building the list stops the remaining entries from being added.
         // Releases added before it stay in the list, and the partly built object is still
         // returned. getInstance then caches it for the rest of the run, so the history shown is
         // cut short at the entry that failed.
         ExceptionLog.report(ex);
         
      }
   }
   
   /**
    * Builds a fresh model on every call from the current contents of releases. Later additions
    * show up on the next call, and edits to the returned model do not change the log. Each release
    * gives one header row, one row per note and one separator row, so a release with three notes
    * becomes five rows. Returns null if building fails, so callers must check before handing it to
    * a list component.
    */
   public DefaultListModel<String> toListModel()
   {
      // One try covers the whole loop. out is local and is returned only on success, so a failure
      // partway drops every row already built and the caller gets null.
      try
      {
         // A new model is made on each call. The caller owns it, and this method keeps no
         // reference to it after returning.
         DefaultListModel<String> out = new DefaultListModel<>();
         
         // Iterates in list order, so the display runs from the newest entry down to the oldest,
         // matching the insertion order in the constructor. An empty list gives an empty model,
         // not null.
         for(Release r:releases)
         {
            // Version comes before date here, the reverse of the getTitle and getDescription pair.
            // A null field prints as the text "null" through Java string concatenation rather than
            // throwing.
            out.addElement("Version: " + r.version + "   Date: " + r.date);
            // Example: a release with version "1.2.2" and two notes gives four rows. They are
            // "Version: 1.2.2   Date: " followed by its date, then each note behind four spaces,
            // then the four-space separator. With no notes this loop adds nothing, and the
            // separator follows the header directly.
            for(String s:r.notes)
            {
               // Four leading spaces indent each note under its release header. Notes are shown
               // exactly as stored, including any trailing spaces or surrounding asterisks in the
               // text.
               out.addElement("    " + s);
            }
            // A row of four spaces, rather than no row, separates each release from the next. It
            // is added after every release, including the last, so the model always ends with one
            // separator row when releases is not empty.
            out.addElement("    ");
         }
         
         // The model is returned only after every release has been added, so a caller never
         // receives a partly filled model.
         return out;
      }
      catch(Exception ex)
      {
         // Reported before returning, in the same way as the other methods here, so the failure is
         // recorded even though the caller sees only null.
         ExceptionLog.report(ex);
         // Null rather than an empty model, so a failure can be told apart from an empty log,
         // which returns a model with no rows.
         return null; 
         
      }
   }
   
   
   /**
    * Appends without looking for an existing entry. Calling it twice with the same date and
    * version yields two separate releases, each with its own notes list, and toListModel shows
    * both. Neither argument is parsed or checked, so empty strings or null are stored as given. It
    * returns null only when the append fails. The caller's next r.notes.add then throws, which
    * ends the constructor's run early.
    */
   protected Release addRelease(String date,String version)
   {
      // The try encloses both building the Release and appending it. The constructor adds notes
      // only through the returned object, so that return value is what links each note to its
      // release.
      try
      {
         Release r = new Release(date, version);
         // Appending at the end is what preserves the constructor's call order, and so what makes
         // the first call index 0.
         releases.add(r);
         // The returned object is the same one stored in the list, not a copy. Notes the caller
         // adds through it therefore appear in that list entry and in later toListModel output.
         return r;
         
      }
      catch(Exception ex)
      {
         // If releases.add throws, the new Release is dropped without being listed and never
         // reaches the caller.
         ExceptionLog.report(ex);
         return null; 
         
      }
   }
   
}
