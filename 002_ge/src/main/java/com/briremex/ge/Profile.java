/*
 * Process-wide profiling tallies in static arrays: ten named millisecond timers and ten named
 * counters, each addressed by index. A timer sums elapsed wall-clock time over any number of
 * startTimer/stopTimer pairs, and the report methods print each slot whose name is set to standard
 * output.
 */
package com.briremex.ge;

import java.text.NumberFormat;
import java.util.Date;

public class Profile {

   public final static boolean ON = false;

    final static int NUM_TIMERS = 10;
    static long[] timers = new long[NUM_TIMERS];
    static String[] timerNames = new String[NUM_TIMERS];
    final static int NUM_COUNTERS = 10;
    static long[] counters = new long[NUM_COUNTERS];
    static String[] counterNames = new String[NUM_COUNTERS];

    static {
        resetAll();
    }

    public static void resetAll() {
        for (int k=0; k<NUM_TIMERS; k++) {
            timers[k]=0;
            timerNames[k]=null;
        }
        for (int k=0; k<NUM_COUNTERS; k++) {
            counters[k]=0;
            counterNames[k]=null;
        }
    }

    /**
     * Naming a slot makes reports print it, and its value restarts at 0; an index outside 0 to 9
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void initTimer(int index, String name) {
        timers[index]=0;
        timerNames[index]=name;
    }

    public static void initCounter(int index, String name) {
        counters[index]=0;
        counterNames[index]=name;
    }

    public static void increment(int index) {
        counters[index]++;
    }

    /**
     * Subtracting the start time and adding the stop time leaves elapsed milliseconds: start at
     * 1000 and stop at 1250 add 250.
     */
    public static void startTimer(int index) {
        timers[index] -= new Date().getTime();
    }

    public static void stopTimer(int index) {
        timers[index] += new Date().getTime();
    }
    
    /**
     * Only the name is removed, hiding the slot from reports; its time stays until initTimer or
     * resetAll.
     */
    public static void clearTimer(int index) {
        timerNames[index]=null;
    }

    public static void clearCounter(int index) {
        counterNames[index]=null;
    }

    public static void report(String title) {
        System.out.println("");
        System.out.println(title);
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(3);
        nf.setMaximumFractionDigits(3);
        for (int k=0; k<NUM_TIMERS; k++) {
            if (timerNames[k]!=null) {
                // Milliseconds print as seconds with three decimals in the default locale, so 1500
                // appears as 1.500 under US conventions.
                System.out.println(timerNames[k] + " " + nf.format(0.001*timers[k]) + " sec");
            }
        }
        for (int k=0; k<NUM_COUNTERS; k++) {
            if (counterNames[k]!=null) {
                System.out.println(counterNames[k] + " " + counters[k]);
            }
        }
    }

    public static void reportTimer(int index, String title) {
        System.out.println("");
        System.out.println(title);
        NumberFormat nf;

        nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(3);
        nf.setMaximumFractionDigits(3);
        if (timerNames[index]!=null) {
            System.out.println(timerNames[index] + " " + nf.format(0.001*timers[index]) + " sec");
        }
    }

    public static void reportCounter(int index, String title) {
        System.out.println("");
        System.out.println(title);
        if (counterNames[index]!=null) {
            System.out.println(counterNames[index] + " " +
                               counters[index]);
        }
    }

}
