package com.elranix.interlock.interlockd;

import java.io.IOException;

import jline.ConsoleReader;
import jline.Terminal;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Interactive command console.
 *
 */
public class Console implements Runnable {

    private Thread m_ConsoleThread = null;
    private volatile boolean m_Running = true;
    private static String CMD = "$ ";
    private Context m_Context;
    private Scriptable m_Scope;

    /**
     * Ctor.
     *
     * @param ctx current context
     * @param scope current scope
     */
    public Console(Context ctx, Scriptable scope) {

        m_Context = ctx;
        m_Scope = scope;

        // The thread is only created here. start() runs it, and Thread.start() throws
        // IllegalThreadStateException if start() is called a second time.
        m_ConsoleThread = new Thread(this, "ConsoleThread");
    }

    /**
     * Start the interactive commad execution
     */
    public void start() {
        m_ConsoleThread.start();
    }

    private static String toMegabytes(long value) {

        // Integer division truncates. For example, 1,572,864 bytes prints "1 MB", and anything
        // under 1,048,576 bytes prints "0 MB".
        return (Long.toString(value / 1024 / 1024)) + " MB";
    }

    /**
     *
     * @return returns true if console thread is running
     */
    public boolean isRunning() {
        return m_Running;
    }

    @Override
    public void run() {


        // The terminal and reader are rebuilt after an IOException. "quit", or readLine returning
        // null at end of input, clears m_Running and ends the loop.
        while (m_Running) {
            try {

                Terminal.setupTerminal();
                ConsoleReader reader = new ConsoleReader();

                String cmdLine = null;
                System.out.print(CMD);
                while ((cmdLine = reader.readLine()) != null) {


                    // Matching is exact and case-sensitive with no trimming. Any other input is
                    // ignored and the prompt is printed again.
                    if ("quit".equals(cmdLine)) {
                        m_Running = false;
                        break;
                    } else if ("vm".equals(cmdLine)) {
                        Runtime rt = Runtime.getRuntime();
                        System.out.println("Max memory: " + toMegabytes(rt.maxMemory()));
                        System.out.println("Total memory: " + toMegabytes(rt.totalMemory()));
                        System.out.println("Free memory: " + toMegabytes(rt.freeMemory()));
                    }
                    System.out.print(CMD);
                }
                m_Running = false;

            } catch (IOException ex) {
                System.out.println(ex);
            }
        }
    }
}
