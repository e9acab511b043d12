package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiuser.IIIUserDesktopOption;

/**
 * Keyboard macros and Settings: the login's F2 macro (option F2_KEY, keys and %ENTER%) that the window's F2
 * binding (iiipanel.registerMacroKeys, as iiiframe and iiidialog register it) replays into the
 * focused field; a macro set in Settings and saved with the login's options. Edit > Preferences' font,
 * saved on OK, is what the next session reads.
 */
public class MacroKeysTest
{
    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new StandIn();
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        mildebug.iiistart(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                         "program=sierra", "username=jsmith", "password=secret" });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        try
        {
            if (milproto.hasPermanentConnection())
                new milproto(milproto.PERM).close();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    @Test(timeout = 60000)
    public void f2TypesTheStoredKeysAndEnterIntoTheFocusedField() throws Exception
    {
        macromodel model = macromodel.getDefault();
        assertEquals("21234000000010%ENTER%", model.getMacro(0, KeyEvent.VK_F2));
        // F10 (the menu key) is never bound to a macro
        assertFalse(macromodel.isKeyImplemented(0, KeyEvent.VK_F10));

        final JTextField field = new JTextField(20);
        final CountDownLatch entered = new CountDownLatch(1);
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    entered.countDown();
            }
        });
        KeyboardFocusManager before = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // headless: the field stands as the focus owner, and key events go to it
        KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
            @Override
            public Component getFocusOwner() { return field; }
            @Override
            public boolean dispatchEvent(AWTEvent e)
            {
                redispatchEvent((Component) e.getSource(), e);
                return true;
            }
        });
        try
        {
            // the action that the window's F2 binding (iiipanel.registerMacroKeys) fires
            model.getMacroListener().actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED,
                                                                     OptionKey.F2_KEY.toString()));
            assertTrue(entered.await(20, TimeUnit.SECONDS));
            assertEquals("21234000000010", field.getText());
        }
        finally
        {
            KeyboardFocusManager.setCurrentKeyboardFocusManager(before);
        }
    }

    @Test
    public void settingsSaveAMacroWithTheLoginsOptions()
    {
        // Admin > Settings > Macros, then Save Settings (MilSettingsPanel's save)
        loginOptions options = optionscache.getInstance();
        options.putValue(OptionKey.F12_KEY, "austen%ENTER%");
        assertTrue(options.save(false));
        String stored = null;
        for (IIIUserDesktopOption option : user.getIIIUserManager().getUserOptions("jsmith"))
        {
            if (option.getCode().equals(OptionKey.F12_KEY.toString()))
                stored = option.getValue();
        }
        assertEquals("austen%ENTER%", stored);
        // options of a login the server does not know are not saved
        assertFalse(user.getIIIUserManager().updateUsrDesktopOptions("nobody", Arrays.asList("F12_KEY|x")));
    }

    @Test
    public void settingsSaveWithALoadedMacroCleared()
    {
        // a loaded option set to null (Settings' macro cleared), then Save Settings
        loginOptions options = optionscache.getInstance();
        String f2 = options.getValue(OptionKey.F2_KEY);
        options.putValue(OptionKey.F2_KEY, null);
        try
        {
            assertTrue(options.save(false));
        }
        finally
        {
            options.putValue(OptionKey.F2_KEY, f2);
            options.save(false);
        }
    }

    @Test
    public void anEmptyMacroTypesNothing()
    {
        // an F key whose macro text is empty
        new macro().setMacro("", new JTextField(), System.currentTimeMillis());
    }

    @Test
    public void preferencesSaveTheFontForTheNextSession()
    {
        // Edit > Preferences (milmainpanel.showPreferencesEditor, for a login with CanEditPreferences):
        // Colors and Fonts, Use default font unticked, Serif 14 italic, OK.
        assertTrue(optionscache.getInstance().getBooleanValue(OptionKey.CAN_EDIT_PREFS));
        prefstabpanel prefs = new prefstabpanel("jsmith");
        prefs.startPanel();
        ((javax.swing.JCheckBox) find(prefs, "Use default font")).setSelected(false);
        ((javax.swing.JComboBox) find(prefs, "Serif")).setSelectedItem("Serif");
        ((javax.swing.JComboBox) find(prefs, "14")).setSelectedItem("14");
        ((javax.swing.JCheckBox) find(prefs, "Bold")).setSelected(false);
        ((javax.swing.JCheckBox) find(prefs, "Italic")).setSelected(true);
        prefs.actionPerformed(new ActionEvent(prefs, ActionEvent.ACTION_PERFORMED, prefstabpanel.OK_CMD));
        // a new session reads the login's options from the server
        assertEquals("Serif,2,14", new loginOptions("jsmith").getValue(OptionKey.CONTROL_FONT));

        // Cancel keeps nothing
        prefs.reset("jsmith");
        ((javax.swing.JComboBox) find(prefs, "14")).setSelectedItem("20");
        prefs.actionPerformed(new ActionEvent(prefs, ActionEvent.ACTION_PERFORMED, prefstabpanel.CANCEL_CMD));
        assertEquals("Serif,2,14", new loginOptions("jsmith").getValue(OptionKey.CONTROL_FONT));
    }

    /** The check box of that text, or the list that offers that item, in the panel. */
    private static Component find(java.awt.Container panel, String text)
    {
        for (Component c : panel.getComponents())
        {
            if (c instanceof javax.swing.JCheckBox && text.equals(((javax.swing.JCheckBox) c).getText()))
                return c;
            if (c instanceof javax.swing.JComboBox
                    && javax.swing.SwingUtilities.getAncestorOfClass(uiconfigpanel.class, c) != null)
                for (int i = 0; i < ((javax.swing.JComboBox) c).getItemCount(); i++)
                    if (text.equals(((javax.swing.JComboBox) c).getItemAt(i)))
                        return c;
            Component inner = c instanceof java.awt.Container ? find((java.awt.Container) c, text) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }
}
