package com.taltalix.server.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * take a String[] of command line arguments and parse it into a Map
 * args are read in in the format -argument parameter
 * arguments must begin with a '-'
 * arguments can be required, standalone or take a parameter
 * examples of commandline args:
 *      -verbose -n -reuseport 6061 -file foo.sms
 * in this example, when verbose and n do not take a parameter and are considered "standalone" args
 * lists of required and conflicting arguments are delineated by commas
 * args must conform to spec passed in via a List of Argument objects
 * (see below for a definition of Argument)
 *
 */
public class ArgumentParser {
    /**
     * see if Map hArgsIn conforms to check-off list validArgs
     * @param hArgsIn - the arguments that were parsed into the program that should be validated
     * @param validArgs - list of valid args
     * @return a List of Strings outlining any discrepancies found
     */
    public static List<String> validateArgs(Map<String, String> hArgsIn, List<Argument> validArgs) {
        List<String> lErrors = new ArrayList<String>();
        // Working copy: each matched declaration is removed from it, so whatever remains at the
        // end was never declared and is reported as unknown.
        Map<String,String> hArgs = new HashMap<String,String>(hArgsIn);
        // Untouched copy for the requires and conflicts checks, which must still see arguments
        // that an earlier declaration already removed from hArgs.
        Map<String,String> hAllArgs = new HashMap<String,String>(hArgsIn);
        hArgs.put("",""); // an argument with an empty name always counts as present
        for(Argument arg : validArgs) {
            if(arg.isRequired()) {
                // A required argument only needs to be present here. An empty parameter satisfies
                // this check and is reported below if the argument is not standalone.
                if(!hArgs.containsKey(arg.getValue())) {
                    lErrors.add("Required argument \"" + arg.getValue() + "\"" + " is missing");
                }
            }
            if(hArgs.containsKey(arg.getValue())) { // if this arg has been declared at command line
                // A standalone argument that was given a parameter is not reported; the parameter
                // simply stays in the map.
                if(arg.isStandalone() == false) { //if this is not a standalone arg
                    if(hArgs.get(arg.getValue()).equals("")) { // if user did not supply parameter
                        lErrors.add("Argument \"" + arg.getValue() + "\"" + " requires a parameter");
                    }
                }
                List<String> lRequires = arg.getRequires();
                for(String sRequires : lRequires) {
                    if(!hAllArgs.containsKey(sRequires)) {
                        lErrors.add("\"" + arg.getValue() + "\"" + " requires the argument: " + "\"" + sRequires + "\"");
                    }
                }
                List<String> lConflicts = arg.getConflicts();
                for(String sConflicts : lConflicts) {
                    if(hAllArgs.containsKey(sConflicts)) {
                        lErrors.add("\"" + arg.getValue() + "\"" + " cannot be used with: " + "\"" + sConflicts + "\"");
                    }
                }
                // Because the name is removed here, a second Argument with the same name in
                // validArgs sees it as absent and, if required, reports it missing.
                hArgs.remove(arg.getValue()); //done handling this arg
            }
        }
        hArgs.remove(""); //remove the arg we added at the beginning of the method
        // Example: parsing "-verbose -x 1" against a list that declares only verbose leaves x here
        // and yields Unknown argument "x".
        if(!hArgs.isEmpty()) { // leftover passed in arguments that were not pre-declared
            Set<String> keys = hArgs.keySet();
            for(String sKey : keys) {
                lErrors.add("Unknown argument \"" + sKey + "\"");
            }
        }
        return lErrors;
    }

    /**
     * take String[] containing command line arguments and key them into a hashmap for ease of use
     * @param sArgs - the String[] of the command line arguments
     * @return a Map of String objects containing the arguments and their optional parameters
     */
    public static Map<String, String> parse(String[] sArgs) {
        // Example: {"-verbose", "-n", "-reuseport", "6061", "-file", "foo.sms"} gives verbose="",
        // n="", reuseport="6061", file="foo.sms".
        Map<String, String> hMap = new HashMap<String, String>();
        String sFlag, sTag;
        int nArgs = sArgs.length;
        String s;
        for (int i = 0; i < sArgs.length; i++) {
            s = sArgs[i];
            // Tokens that are empty, or that do not start with '-' and were not taken as a
            // parameter, are ignored. A repeated flag keeps its last parameter.
            if (s.length() > 0 && s.charAt(0) == '-') {
                sFlag = s.substring(1);
                sTag = "";
                if (i+1 < nArgs) {
                    s = sArgs[i+1];
                    if(s.length() == 0) {
                        hMap.put(sFlag, sTag);
                        continue;
                    }
                    // A parameter can never begin with '-'. In "-port -5", "-5" becomes its own
                    // flag "5" and port gets "".
                    if (s.charAt(0) != '-') {
                        sTag = s;
                        i += 1;
                    }
                }
                hMap.put(sFlag, sTag);
            }
        }
        return hMap;
    }

    /**
     * Declaration of one accepted argument. Names are stored without the leading '-', matching the
     * keys produced by parse.
     */
    public static class Argument {
        /**
         * Simple constructor for an argument object
         * standalone = true, required = false, doesn't require any others and doesn't conflict with any
         * i would just recommend using the builder to get your arguments
         *
         * @param sValue the value of the argument
         */
        public Argument(String sValue){
            this(sValue, true);
        }
        /**
         * Constructor for an argument object
         * required = false, doesn't require any others and doesn't conflict with any
         * i would just recommend using the builder to get your arguments
         *
         * @param sValue the value of the argument
         * @param bStandalone the whether or not the argument is a standalone arg
         */
        public Argument(String sValue, boolean bStandalone){
            this(sValue, bStandalone, false);
        }
        /**
         * Constructor for an argument object
         * doesn't require any others and doesn't conflict with any
         * i would just recommend using the builder to get your arguments
         *
         * @param sValue the value of the argument
         * @param bStandalone the whether or not the argument is a standalone arg
         * @param bRequired the whether or not the argument is a required arg
         */
        public Argument(String sValue, boolean bStandalone, boolean bRequired) {
            this(sValue, bStandalone, bRequired, new ArrayList<String>(), new ArrayList<String>());
        }

        /**
         * Comma separated strings version of constructor.
         *
         * @param sValue
         * @param bStandalone
         * @param bRequired
         * @param lRequires
         * @param lConflicts
         */
        public Argument(String sValue,
                        boolean bStandalone,
                        boolean bRequired,
                        String lRequires,
                        String lConflicts) {
            // Splits on commas with no trimming, so "a, b" yields "a" and " b". An empty string
            // gives an empty list, and null is not accepted because length() is called on it.
            // Lists from Arrays.asList are fixed-size.
            this(sValue,
                 bStandalone,
                 bRequired,
                 lRequires.length() > 0 ? Arrays.asList(lRequires.split(",")) : new ArrayList<String>(),
                 lConflicts.length() > 0 ? Arrays.asList(lConflicts.split(",")) : new ArrayList<String>());
        }

        /**
         * Constructor for an argument object
         * i would just recommend using the builder to get your arguments
         *
         * @param sValue the value of the argument
         * @param bStandalone the whether or not the argument is a standalone arg
         * @param bRequired the whether or not the argument is a required arg
         * @param lRequires the list of arguments which the argument must imply
         * @param lConflicts the list of arguments which the argument cannot imply
         */
        public Argument(String sValue, boolean bStandalone, boolean bRequired, List<String> lRequires, List<String> lConflicts) {
            m_sValue = sValue;
            m_bStandalone = bStandalone;
            m_bRequired = bRequired;
            m_lRequires = lRequires;
            m_lConflicts = lConflicts;
        }

        public String getValue() {
        	return m_sValue;
        }

        public boolean isStandalone() {
        	return m_bStandalone;
        }

        public boolean isRequired() {
        	return m_bRequired;
        }

        /**
         * Returns the list held by this object, so a caller's changes to it alter the declaration.
         */
        public List<String> getRequires() {
            return  m_lRequires;
        }

        public List<String> getConflicts() {
            return m_lConflicts;
        }

        /* Value of argument
         * ex. if argument Foo were taken as as follows -Foo bar, "Foo" is the value of the argument
         */
        private String m_sValue;

        /* Standalone is defined as follows
         * ex. if argument Foo were taken as follows -Foo, the -Foo is an argument of type standalone
         * it does not take a parameter
         */
        private boolean m_bStandalone;

        /* Required is defined as follows
         * ex. if argument Foo is required and you use reference without FooBar.jar -Foo value
         * you would receive an error
         */
        private boolean m_bRequired;

        /*
         * Requires is defined as follows:
         *  If argument Foo requires argument Zoo and you use -Foo without -Zoo, you will get an error
         */
        private List<String> m_lRequires;

        /*
         * Conflicts is defined as follows:
         *  if arguement Zoo & Foo conflict and you use them together, you will get an error
         */
        private List<String> m_lConflicts;
    }

    /*
     * Builder for Argument
     */
    public static class Builder {
        public Builder withName(String x) {
            name = x;
            return this;
        }

        /**
         * The builder's default is not standalone, unlike the one-argument Argument constructor,
         * which defaults to standalone.
         */
        public Builder asStandAloneArg() {
            standalone = true;
            return this;
        }

        public Builder asRequiredArg() {
            required = true;
            return this;
        }

        /**
         * Replaces any earlier value rather than appending, so pass every name in one
         * comma-separated string, e.g. "file,port".
         */
        public Builder requiring(String x) {
            requires = x;
            return this;
        }

        public Builder conflictingWith(String x) {
            conflicts = x;
            return this;
        }

        public Argument build() {
            return new Argument(name,
                                standalone,
                                required,
                                requires,
                                conflicts);
        }

        /**
         * Null unless withName is called. requires and conflicts default to "" so build never
         * passes null to the comma-splitting constructor.
         */
        private String name;
        private boolean standalone = false;
        private boolean required = false;
        private String requires = "";
        private String conflicts = "";
    }
}
