/*
 * Starts the interlock daemon and keeps it running. main sets up logging and reads the
 * command-line flags. It then pulls the GLAM settings, interlock settings, ticket service and
 * ticket connection settings from a Spring XML file, and the --find-ticket and --create-ticket
 * flags use those beans for a one-off check before exiting. Otherwise it reads a properties file,
 * builds one Rhino JavaScript context and scope holding the libraries and an optional ticket
 * script, and creates the ITask objects that the flags and properties enable. A loop then ticks
 * every task, runs the ones that report work and sleeps a second, until the optional console
 * stops.
 */
package com.elranix.interlock.interlockd;

import com.elranix.interlock.client.config.InterlockConfig;
import com.elranix.interlock.js.KeyMapping;
import com.elranix.interlock.task.GlamScheduleManager;
import com.elranix.interlock.task.ITask;
import com.elranix.interlock.task.InterlockRequestManager;
import com.elranix.interlock.task.PurgeTask;
import com.elranix.interlock.task.RequestMonitorTask;
import com.elranix.interlock.task.SmsSyncTask;
import com.elranix.interlock.ticket.core.ITicketService;
import com.elranix.interlock.ticket.core.ITroubleTicket;
import com.elranix.interlock.ticket.core.TroubleTicket;
import com.elranix.interlock.ticket.interlock.client.ConnectionConfig;
import com.elranix.interlock.util.Utils;
import com.elranix.interlock.utils.LoggingSetup;
import com.elranix.sog.client.config.GlamConfig;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class Main {

    private static final Logger logger = Logger.getLogger(Main.class);

    /**
     * Shown by showHelp and in the startup banner.
     */
    private static final String VERSION = "1.0.9";
    /**
     * Default scripts, run from the libraries directory before any script named in the properties
     * file, so later scripts can call into them.
     */
    private static final String[] JS_LIBRARIES = {"underscore.js"};
    /**
     * Bare file names of scripts already run; it is static and never cleared, so a name runs at
     * most once per process, even when asked for from another directory.
     */
    private static final List<String> JS_LOADED = new ArrayList<>();

    /**
     * Prints table cells and bold paragraph text from Test.HTML to standard output. Within each
     * group of three cells only the first two are printed, and the third resets the counter, so a
     * row a,b,c,d,e prints "[a]", "b", "[d]", "e".
     */
    private static void ParseHTML() {

        Document doc = Jsoup.parse(Test.HTML);

        // getElementsByTag searches all descendants, so the rows of a nested table are also
        // visited under each enclosing table.
        for (Element htmlTable : doc.getElementsByTag("table")) {

            for (Element tableRow : htmlTable.getElementsByTag("tr")) {
                int tdIndex = 0;
                Elements tableElements = tableRow.getElementsByTag("td");
                System.out.println("Number of columns: " + tableElements.size());
                for (Element tableElement : tableElements) {

                    if (tdIndex == 0) {
                        System.out.println("[" + tableElement.text() + "]");
                    } else if (tdIndex == 1) {
                        System.out.println(tableElement.text());
                    }

                    if (tdIndex >= 2) {
                        tdIndex = 0;
                        continue;
                    }
                    tdIndex++;
                }
            }
        }

        System.out.println("==============Looking for non-table entries.============");

        for (Element boldElement : doc.select("p b")) {
            System.out.println(boldElement.parentNode());
            System.out.println(boldElement.parent().text() + " " + boldElement.text());
        }
    }

    /**
     * Runs each named script file from directory into scope, in array order, so a later script
     * sees globals defined by earlier ones. A null array does nothing, and a missing file is
     * logged and skipped rather than thrown. An exception from compiling or running a script
     * reaches the caller, and the name is then not recorded, because recording happens only after
     * exec returns.
     */
    private static void loadJSLibraries(final String directory, final String[] jsLibs, final Context ctx, final Scriptable scope) throws FileNotFoundException, IOException {
        if (jsLibs != null) {
            for (String jsLib : jsLibs) {
                //Check that it has not already been loaded.
                if (!JS_LOADED.contains(jsLib)) {
                    // The check above uses only the bare name, so the same name under two
                    // directories counts as one script.
                    String jsLibrary = directory + File.separator + jsLib;
                    File checkJsLib = new File(jsLibrary);
                    if (checkJsLib.exists()) {
                        try (Reader file = new FileReader(jsLibrary)) {

                            Script scriptLib = ctx.compileReader(file, null, 0, null);
                            scriptLib.exec(ctx, scope);
                            JS_LOADED.add(jsLib);
                        }
                    } else {
                        logger.error("Specified JS file does not exist. [" + jsLibrary + "].");
                    }
                } else {
                    logger.warn("JS Library with the same name already loaded [" + jsLib + "].");
                }
            }
        }
    }

    private void temp() {

    }

    //Configure integer
    public static int getConfig(Properties props, String key, int defaultValue) {

        // Reads key as an int. A missing key yields the default's own text, which parses back to
        // the default. A value that does not parse, such as "20s", logs a warning and also yields
        // the default.
        int configuredValue = defaultValue;
        String confValue = props.getProperty(key, Integer.toString(defaultValue));
        try {
            configuredValue = Integer.parseInt(confValue);
        } catch (NumberFormatException ex) {
            logger.warn("Could not parse '" + key + "', setting to default: " + defaultValue);
        }

        return configuredValue;
    }

    //Configure Boolean.
    public static boolean getConfig(Properties props, String key, boolean defaultValue) {

        // Reads key as a boolean. Only an empty value falls back to the default; any other text
        // except "true" in any case gives false, so "yes" with default true returns false.
        boolean configuredValue = defaultValue;
        String confValue = props.getProperty(key, Boolean.toString(defaultValue)).toLowerCase();
        if (confValue == null || confValue.isEmpty()) {
            //Do nothing.
        } else {
            configuredValue = Boolean.parseBoolean(confValue);
        }

        return configuredValue;
    }

    public static String getConfig(Properties props, String key, String defaultValue) {

        // Returns the value lowercased, so callers compare without regard to case: "Link" becomes
        // "link". A missing key returns the default lowercased, and an empty value returns the
        // default unchanged.
        String configuredValue = defaultValue;
        String confValue = props.getProperty(key, defaultValue).toLowerCase();
        if (confValue == null || confValue.isEmpty()) {
            //Do nothing.
        } else {
            configuredValue = confValue;
        }

        return configuredValue;
    }

    public static long getConfig(Properties props, String key, long defaultValue) {

        // Same rules as the int overload, parsed as a long.
        long configuredValue = defaultValue;
        String confValue = props.getProperty(key, Long.toString(defaultValue));
        try {
            configuredValue = Long.parseLong(confValue);
        } catch (NumberFormatException ex) {
            logger.warn("Could not parse '" + key + "', setting to default: " + defaultValue);
        }

        return configuredValue;
    }

    public static void showHelp() {

        System.out.println("Interlockd Version: " + VERSION);
        System.out.println("--config-file < file>:\t\tInterlock configuration file.");
        System.out.println("--jslibs-dir <dir>:\t\tJavascript library directory.");
        System.out.println("--parse-dir <dir>:\t\tJavascript libraries");
        System.out.println("--spring-config < file>:\t\tSpring configuration file.");
        System.out.println("--enable-console:\t\tEnabled console.");
        System.out.println("--disable-requests:\t\tDisable check for access requests.");
        System.out.println("--disable-schedules:\t\tDisable trouble ticket monitoring of created schedules.");
        System.out.println("--find-ticket:\t\tTries to find a ticket with the specified ticket Id.");
        System.out.println("");
    }

    /**
     * Without --enable-console the main loop has no exit. Exit codes are 0 after help or a one-off
     * ticket command, -1 for an unknown flag or a missing properties file, -2 for a Spring bean
     * error, -3 for another Spring error or no ticket service, and -4 for no connection settings.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException, IllegalAccessException, InstantiationException, InvocationTargetException, InterruptedException {
        LoggingSetup ls = new LoggingSetup();
        ls.setupLogging();

// ============================================================
// Configure the application
// ============================================================             
        //Default setttings.
        String configFile = "config.properties";
        String springConfigFile = "spring-context.xml";
        // The working directory; used for both the default and the extra scripts unless
        // --jslibs-dir is given.
        String jsLibsDir = ".";
        // Null means the ticket script is read from jsLibsDir.
        String jsParseDir = null;
        String[] jsExtraLibs = null;
        int timeout = 2000;
        // The console runs only with --enable-console, and its state is what ends the main loop.
        boolean consoleDisabled = true;
        boolean monitorRequest = true;
        boolean monitorSchedules = true;
        boolean purgeStaleRequest = true;

        //Synchronize SMS.
        boolean smsSync = true;

        String testTicketId = null;
        boolean createTicket = false;

        // Filled below in a fixed order, and the main loop visits the tasks in that order on each
        // pass.
        List<ITask> tasks = new ArrayList<>();

        //Parse arguments.
        for (int i = 0; i < args.length; i++) {
            // A flag that takes a value consumes the next argument by advancing i. If such a flag
            // is the last argument, it is ignored and the default stays.
            if ("--config-file".equals(args[i])) {
                if (i + 1 < args.length) {
                    configFile = args[++i];
                }
            } else if ("--jslibs-dir".equals(args[i])) {
                if (i + 1 < args.length) {
                    jsLibsDir = args[++i];
                }
            } else if ("--parse-dir".equals(args[i])) {
                if (i + 1 < args.length) {
                    jsParseDir = args[++i];
                }
            } else if ("--spring-config".equals(args[i])) {
                if (i + 1 < args.length) {
                    springConfigFile = args[++i];
                }
            } else if ("--enable-console".equals(args[i])) {
                consoleDisabled = false;
            } else if ("--disable-requests".equals(args[i])) {
                monitorRequest = false;
            } else if ("--disable-schedules".equals(args[i])) {
                monitorSchedules = false;
            } else if ("--find-ticket".equals(args[i])) {
                if (i + 1 < args.length) {
                    testTicketId = args[++i];
                }
            } else if ("--create-ticket".equals(args[i])) {
                createTicket = true;
            } else if ("--help".equals(args[i])) {
                showHelp();
                System.exit(0);
            } else {
                // Any unrecognised argument, including a stray value, prints help and exits with
                // -1.
                showHelp();
                System.exit(-1);
            }
        }

        //Verify that the configuration file exists.
        File checkConfigFile = new File(configFile);
        // Only existence is checked here; the file is read later, after the one-off ticket
        // commands have had their chance to exit.
        if (!checkConfigFile.exists()) {
            logger.error("Could not load configuration file.");
            System.exit(-1);
        }

        logger.warn("|============================================|");
        logger.warn("\tInterlockd Version: " + VERSION);
        logger.warn("|============================================|");

// ============================================================
// Configure Spring application
// ============================================================  

        ApplicationContext context;
        GlamConfig glamConfig = null;
        InterlockConfig interlockConfig = null;
        ITicketService ticketService = null;
        Console console = null;
        ConnectionConfig ticketConnectionConfig = null;

        //Spring beans
        try {

            context = new FileSystemXmlApplicationContext(springConfigFile);
            String url = context.getBean("glamserviceURL", String.class);
            System.out.println("======================" + url + "=================----------=========");
            glamConfig = context.getBean("glamConfig", GlamConfig.class);
            System.out.println("URL: " + glamConfig.getUrl() + " Username: " + glamConfig.getUserName() + " Password: ********");

            interlockConfig = context.getBean("interlockConfig", InterlockConfig.class);
            System.out.println("URL: " + interlockConfig.getUrl() + " Username: " + interlockConfig.getUserName() + " Password: ********");

            ticketService = context.getBean("ticketService", ITicketService.class);

            // These exits happen before any task is built, so later uses of the ticket service and
            // connection settings can assume they are set.
            if (ticketService == null) {
                System.exit(-3);
            }

            ticketConnectionConfig = context.getBean("clientConnectionConfig", ConnectionConfig.class);

            if (ticketConnectionConfig == null) {
                System.exit(-4);
            }

        } catch (BeansException ex) {
            // BeansException is caught before Exception, so bean errors get exit code -2 rather
            // than the general -3.
            logger.error("Could not load beans from configuration: " + springConfigFile);
            logger.error(ex);
            System.exit(-2);
        } catch (Exception ex) {
            logger.error("Could not load Spring configuration: " + springConfigFile);
            logger.error(ex);
            System.exit(-3);
        }

        //Special argument
        if (testTicketId != null) {
            // The lookup result only reaches the debug log; the process exits 0 either way.
            ITroubleTicket testFindTicket = ticketService.findTicket(testTicketId);
            if (testFindTicket == null) {
                logger.debug("Could NOT find ticket with specified ID of: " + testTicketId);
            } else {
                logger.debug("Found ticket with requested ID!");
            }
            System.exit(0);
        }

        //Create test access ticket.
        if (createTicket) {
            System.out.println("Creating test ticket");
            // Builds a sample access-request ticket whose custom field names and values are passed
            // to the ticket service as given.
            ITroubleTicket tt = new TroubleTicket();
            tt.setTicketAssigneeFirstName("Assignee Firstname");
            tt.setTicketAssigneeLastName("Assignee Lastname");
            tt.setTicketAssigneeEmail("interlock@test.example");
            tt.setTicketAssigneeCell("0000000000");
            tt.setTicketAssigneeId("Assignee Id");
            tt.setTicketSubject("Access request to 350002");
            tt.setTicketState(ITroubleTicket.eTicketState.BUSY);
            tt.setTicketPriority(ITroubleTicket.eTicketPriority.LOW);
            tt.setTicketDescription("Requesting access to site.");
            tt.setTicketType(Utils.ACCESS_REQUEST);
            tt.addCustomField("Site__bNumber", "350002");
            tt.addCustomField("Site__bName", "Sample Site");

            //Add assignee.
            tt.addAssignee(ticketConnectionConfig.getUserName());

            //Create the ticket and return the created ticket.
            tt = ticketService.createTicket(tt);

            //Update the ticket.
            System.out.println("Update ticket...");
            // tt now holds the ticket returned by createTicket, so the update uses the id the
            // service assigned.
            tt.setTicketDescription("Testing update");
            ticketService.updateTicket(tt.getTicketId(), tt);

            System.exit(0);
        }

// ============================================================
// Configure JS Libraries
// ============================================================
        Properties props = new Properties();
        // try-with-resources closes the stream even if load throws.
        try (FileInputStream in = new FileInputStream(checkConfigFile)) {
            props.load(in);
        }

        //Check configuration file for js included js libraries.
        String jsAdditionalLibs = props.getProperty("js.libraries", "");
        if (!com.elranix.interlock.utils.Utils.isStringNullOrEmpty(jsAdditionalLibs)) {
            // Spaces around the names are dropped, so "a.js, b.js" names a.js and b.js.
            jsExtraLibs = jsAdditionalLibs.trim().split("\\s*,\\s*");
        }

        // Context.enter binds a Rhino context to the current thread. This one context and scope
        // are later shared by the console and the schedule manager, so globals defined by any
        // script are visible to both.
        Context ctx = Context.enter();
        Scriptable scope = ctx.initStandardObjects();

        // Add type definition "KeyMapping" to our scope
        // This allows access to the prototype's e.g. "keyMapping.keyValue"
        ScriptableObject.defineClass(scope, KeyMapping.class);
        // Wrap the System.out object as it will be consumed in the javascript
        Object wrappedOut = Context.javaToJS(System.out, scope);
        ScriptableObject.putProperty(scope, "out", wrappedOut);

        //Load specified Javascript default libraries
        loadJSLibraries(jsLibsDir, JS_LIBRARIES, ctx, scope);

        //Load extra user specified JS libraries.
        loadJSLibraries(jsLibsDir, jsExtraLibs, ctx, scope);

//Specified JS to parse ticket
        String jsParseScript = props.getProperty("js.ticket", "");
        ScriptableObject scriptTicketObject = null;

        if (jsParseScript != null && !jsParseScript.isEmpty()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Loading ticket script.");
            }
            // The ticket script runs after the default and extra libraries, so it can use them. If
            // its name matches an already loaded library, it is not run again. It is read from
            // --parse-dir when given, else from the libraries directory.
            loadJSLibraries(jsParseDir != null ? jsParseDir : jsLibsDir, new String[]{jsParseScript}, ctx, scope);

            // The ticket script is expected to define a global named ticketSystem. If it does not,
            // scope.get returns NOT_FOUND, and a plain value such as a string or number fails the
            // instanceof check. In both cases scriptTicketObject stays null, and that null is
            // handed to the schedule manager.
            Object ticketSystem = scope.get("ticketSystem", scope);
            if (ticketSystem == Scriptable.NOT_FOUND) {
                logger.warn("Could not load 'ticketSystem' script object from: " + jsParseScript);
            } else {
                if (ticketSystem instanceof ScriptableObject) {
                    scriptTicketObject = (ScriptableObject) ticketSystem;
                } else {
                    logger.warn("The script object 'ticketSystem' could not be evaluated from: " + jsParseScript);
                }
            }

        }

//Initialize GLAM
        GlamSession s = new GlamSession();
        s.initialize(glamConfig);

        // Up to three tasks come from here. Each has its own run timeout, which falls back to its
        // class's DEFAULT_TIMEOUT when the property is missing or unreadable.
        if (monitorRequest) {
            InterlockRequestManager taskManageRequests = new InterlockRequestManager(interlockConfig);
            taskManageRequests.setGlamConfig(glamConfig);
            //Get timeout
            int reqTimeout = getConfig(props, "interlock.request.timeout", InterlockRequestManager.DEFAULT_TIMEOUT);
            taskManageRequests.setRunTimeout(reqTimeout);
            //Set configure option.
            boolean onlyRequest = getConfig(props, "interlock.request.only", true);
            taskManageRequests.setOnlyRequestSchedules(onlyRequest);

            tasks.add(taskManageRequests);

            //Monitor access requests.
            if (onlyRequest) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Monitor access request schedules as well.");
                }
                RequestMonitorTask taskMonitorRequest = new RequestMonitorTask(interlockConfig);
                taskMonitorRequest.setGlamConfig(glamConfig);
                //Set configured timeout.
                reqTimeout = getConfig(props, "interlock.request.schedule.timeout", RequestMonitorTask.DEFAULT_TIMEOUT);
                taskMonitorRequest.setRunTimeout(reqTimeout);

                tasks.add(taskMonitorRequest);

                //Configure cleanup of old access requests.
                boolean purge = getConfig(props, "interlock.request.purge.enabled", true);
                if (purge) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Purge old stale access requests.");
                    }
                    PurgeTask purgeTask = new PurgeTask(interlockConfig);
                    purgeTask.setGlamConfig(glamConfig);
                    //Set configured timeout.
                    reqTimeout = getConfig(props, "interlock.request.purge.timeout", PurgeTask.DEFAULT_TIMEOUT);
                    purgeTask.setRunTimeout(reqTimeout);

                    tasks.add(purgeTask);
                }
            }
        }

        //Synchronize SMS.
        String configSyncSms = props.getProperty("interlock.sync.sms", "false").toLowerCase();
        smsSync = Boolean.parseBoolean(configSyncSms);

        if (smsSync) {
            SmsSyncTask taskSync = new SmsSyncTask(interlockConfig);
            //Set sync timeout.
            int reqTimeout = getConfig(props, "interlock.sync.timeout", SmsSyncTask.DEFAULT_TIMEOUT);
            taskSync.setRunTimeout(reqTimeout);

            tasks.add(taskSync);
        }
        if (monitorSchedules) {
            // Gets the ticket service, the ticket user name and the shared JavaScript context,
            // scope and ticket script, so this is the task that runs script code.
            GlamScheduleManager taskScheduleManager = new GlamScheduleManager(ticketService, interlockConfig);
            taskScheduleManager.setGlamConfig(glamConfig);
            taskScheduleManager.setTicketUserName(ticketConnectionConfig.getUserName());

            //Set configured timeout.
            int reqTimeout = getConfig(props, "interlock.schedule.timeout", GlamScheduleManager.DEFAULT_TIMEOUT);
            taskScheduleManager.setRunTimeout(reqTimeout);
            //Provide JS context so that JS libraries can be used here.
            taskScheduleManager.setContext(ctx);
            taskScheduleManager.setScope(scope);
            //Configure ticket script.
            taskScheduleManager.setTicketScript(scriptTicketObject);
            //Configure timeout to sync schedule log with site comment.
            taskScheduleManager.setSyncLogTimeoutSec(getConfig(props, "interlock.schedule.syncseconds", 20L));

            //Configure ticket mode.
            String ticketMode = getConfig(props, "interlock.schedule.mode", "history");
            logger.warn(ticketMode);

            // Only "link", matched in any case because getConfig lowercases, selects
            // ACCESS_AND_LINK. "history", a missing key or any other text selects
            // ONLY_UPDATE_HISTORY.
            if ("link".equals(ticketMode)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Configure schedule manager to link to an access ticket.");
                }
                taskScheduleManager.setTicketManageMode(GlamScheduleManager.eTicketManagementMode.ACCESS_AND_LINK);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Configure schedule manager to update ticket history only.");
                }

                taskScheduleManager.setTicketManageMode(GlamScheduleManager.eTicketManagementMode.ONLY_UPDATE_HISTORY);
            }

            tasks.add(taskScheduleManager);
        }

//Start the console.
        if (!consoleDisabled) {
            //Start the console.
            console = new Console(ctx, scope);
            // The console runs on its own thread with the same context and scope while this thread
            // enters the main loop.
            Thread thConsole = new Thread(console);
            thConsole.start();
        }

        //Indicate that the application is still running.
        boolean running = true;

// ============================================================
// Main loop
// ============================================================
        while (running) {

            //Update all tasks.
            for (ITask task : tasks) {
                // tick is called on every task each pass, before needsToRun, whether or not the
                // task then runs.
                task.tick();
                //Check if the task needs to perform operation.
                if (task.needsToRun()) {
                    //Task is required to do work...run task.
                    try {
                        // Exceptions are caught per task, so a failing task is logged and the
                        // remaining tasks and later passes still run. The Jersey and IO cases only
                        // log; the general case also prints to standard error.
                        task.run();
                    } catch (ClientHandlerException ex) {
                        logger.error(ex);
                    } catch (UniformInterfaceException ex) {
                        logger.error(ex);
                    } catch (IOException ex) {
                        logger.error(ex);
                    } catch (Exception ex) {
                        logger.error("Main general exception occured:");
                        logger.error(ex);
                        System.err.println(ex);
                    }

                }
            }

            //Sleep
            Thread.currentThread().sleep(1000);

            //Verify console running.
            if (console != null) {
                // Only a console can end the loop; with none, running stays true.
                running = console.isRunning();
            }

        }//End while
        logger.error("Exit Interlockd");
    }

}
