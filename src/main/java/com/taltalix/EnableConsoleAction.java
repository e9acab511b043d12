/*
 * Adds a checkbox menu action that switches the launcher's iiirunner.lax file between sending both
 * stdout and stderr to the console and sending neither there. addIfNecessaryTo registers the
 * action only when that file is writable, and it ticks the checkbox from the redirect system
 * properties of the running session. On each click, actionPerformed reads both redirect values
 * from the file, asks for confirmation if they are mixed, and sets both to "console" or to empty.
 * It then rewrites only those lines, tells the user the change applies at next login, and re-ticks
 * the checkbox from the new values. RedirectProperties carries the two values from the read to the
 * write.
 */
package com.taltalix;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.google.common.io.LineProcessor;
import com.taltalix.md.ExceptionPresenter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

class EnableConsoleAction extends iiiaction {
    /**
     * Each key is matched against the start of a line in the lax file and is also looked up as a
     * system property.
     */
    private static final String STDOUT_PROP_NAME = "lax.stdout.redirect";
    private static final String STDERR_PROP_NAME = "lax.stderr.redirect";

    private final File laxFile;

    static void addIfNecessaryTo(iiiactionmanager actionMgr, String menu) {
        // Offered only where the launcher's iiirunner.lax can be rewritten; the check mark shows
        // the redirect this session was started with.
        File laxFile = findLaxFile();
        if (laxFile != null) {
            updateSelectionIfPossible(actionMgr.addCheckbox(menu, new EnableConsoleAction(laxFile)),
                    RedirectProperties.fromSystemProperties());
        }
    }

    private static File findLaxFile() {
        // The empty default means a missing property yields no file instead of a null check.
        String laxRootDirProperty = System.getProperty("lax.root.install.dir", "");
        if (!laxRootDirProperty.isEmpty()) {
            File laxFile = new File(new File(laxRootDirProperty), "iiirunner.lax");
            // File.canWrite is false for a file that does not exist, so the action also needs the
            // file to be present.
            if (laxFile.canWrite()) {
                return laxFile;
            }
        }
        return null;
    }

    /**
     * The value returned by addCheckbox is typed Object, and only a button can hold a check mark,
     * so any other kind of value is ignored.
     */
    private static void updateSelectionIfPossible(Object obj, RedirectProperties props) {
        if (obj instanceof AbstractButton) {
            ((AbstractButton) obj).setSelected(props.bothUsingConsole());
        }
    }

    private EnableConsoleAction(File laxFile) {
        super("EnableConsole", "Enable &Console");
        this.laxFile = laxFile;
    }

    @Override public void actionPerformed(ActionEvent e) {
        RedirectProperties redirectProperties;
        try {
            redirectProperties = readProperties();
        } catch (Throwable t) {
            new ExceptionPresenter("Failed to read properties.", t).show(null);
            return;
        }

        // One console stream counts as enabled, so the click disables. For example, stdout=console
        // with stderr empty gives enabled true, and the dialog then asks to disable.
        boolean enabled = redirectProperties.eitherUsingConsole();
        // The two standard states, both empty and both "console", toggle silently, and only a
        // mixed file prompts.
        if (!redirectProperties.bothEmpty() && !redirectProperties.bothUsingConsole()) {
            int response = JOptionPane.showConfirmDialog(
                    null,
                    new String[] {
                            "Non-standard configuration.",
                            String.format("Override existing configuration and %s console?", enabled ? "disable" : "enable")
                    },
                    "Enable Console",
                    JOptionPane.YES_NO_OPTION);
            if (response != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // An empty value turns redirection off, so the line is written as "lax.stdout.redirect=".
        redirectProperties.setBothTo(enabled ? "" : "console");
        try {
            writeProperties(redirectProperties);
        } catch (Throwable t) {
            new ExceptionPresenter("Failed to update properties.", t).show(null);
            return;
        }

        JOptionPane.showMessageDialog(
                null,
                new String[] {
                        String.format("Console %s.", enabled ? "disabled" : "enabled"),
                        "Your change will take effect the next time you log in."
                },
                String.format("Console %s", enabled ? "Disabled" : "Enabled"),
                JOptionPane.INFORMATION_MESSAGE);

        // The check mark follows the values just written, not the ones the running session started
        // with.
        updateSelectionIfPossible(e.getSource(), redirectProperties);
    }

    private RedirectProperties readProperties() throws Exception {
        // A later matching line overwrites an earlier one, so the last occurrence wins. A key
        // missing from the file stays null, and a matching line without '=' also gives null.
        return Files.readLines(laxFile, Charset.defaultCharset(), new LineProcessor<RedirectProperties>() {
            private final RedirectProperties props = new RedirectProperties();

            @Override public RedirectProperties getResult() {
                return props;
            }

            public boolean processLine(String line) {
                // Matching is by prefix at column zero, so a line with leading whitespace is not
                // recognised.
                if (line.startsWith(STDOUT_PROP_NAME)) {
                    props.stdout = valueFor(line);
                } else if (line.startsWith(STDERR_PROP_NAME)) {
                    props.stderr = valueFor(line);
                }
                return true;
            }

            private String valueFor(String line) {
                int i = line.indexOf('=');
                return i > -1
                        ? line.substring(i + 1).trim()
                        : null;
            }
        });
    }

    private void writeProperties(final RedirectProperties props) throws Exception {
        // readLines loads the whole file into memory before Files.write truncates it. The
        // transform replaces every matching line and adds no line for a key the file lacks.
        Iterable<String> lines = Iterables.transform(
                Files.readLines(laxFile, Charset.defaultCharset()),
                new Function<String, String>() {
                    @Override public String apply(String s) {
                        if (s.startsWith(STDOUT_PROP_NAME)) {
                            return propFor(STDOUT_PROP_NAME, props.stdout);
                        } else if (s.startsWith(STDERR_PROP_NAME)) {
                            return propFor(STDERR_PROP_NAME, props.stderr);
                        }
                        return s;
                    }

                    private String propFor(String name, String value) {
                        return String.format("%s=%s", name, value);
                    }
                });
        // Lines are joined with the platform separator, so the rewritten file has no trailing
        // separator.
        Files.write(
                Joiner.on(System.getProperty("line.separator")).join(lines),
                laxFile,
                Charset.defaultCharset());
    }

    private static class RedirectProperties {
        private String stdout;
        private String stderr;

        private static RedirectProperties fromSystemProperties() {
            RedirectProperties props = new RedirectProperties();
            props.stdout = System.getProperty(STDOUT_PROP_NAME, "");
            props.stderr = System.getProperty(STDERR_PROP_NAME, "");
            return props;
        }

        /**
         * Null counts as empty here, because keys absent from the file are left null by
         * readProperties.
         */
        private boolean bothEmpty() {
            return (Strings.nullToEmpty(stdout).isEmpty()
                    && Strings.nullToEmpty(stderr).isEmpty());
        }

        private boolean bothUsingConsole() {
            return ("console".equals(stdout)
                    && "console".equals(stderr));
        }

        private boolean eitherUsingConsole() {
            return ("console".equals(stdout)
                    || "console".equals(stderr));
        }

        private void setBothTo(String s) {
            stdout = Strings.nullToEmpty(s);
            stderr = Strings.nullToEmpty(s);
        }

        @Override public String toString() {
            return new StringBuilder().append("Redirect[")
                    .append("stdout -> ").append((stdout != null) ? stdout : "<null>").append(", ")
                    .append("stderr -> ").append((stderr != null) ? stderr : "<null>").append("]")
                    .toString();
        }
    }
}
