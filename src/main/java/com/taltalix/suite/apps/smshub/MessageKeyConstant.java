/*
 * Defines SMS Hub message keys, each a static instance with a code, the HUBMESSAGES category and
 * default text. All are built through a private constructor that fixes the application to SMS Hub
 * and marks every key as not customizable.
 */
package com.taltalix.suite.apps.smshub;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/*
 * SMS Hub message keys
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {
    private static final ApplicationConstant app = ApplicationConstant.SMSHUB;

    /**
     * Public no-argument entry that delegates to the private constructor, so it also gets SMS Hub
     * and C_NO, with an empty code and a null category.
     */
    public MessageKeyConstant() {
        this("", null, "");
    }

    private MessageKeyConstant(final String code, 
            final CategoryConstant category, final String defaultValue) {
        super(app, code, category, Customizable.C_NO, defaultValue);
    }

    /**
     * This text, like SMS_HELP and OPT_OUT_CONFIRMATION, contains the $library_url token, which
     * nothing in this class replaces. The + pieces are compile-time constants joined into one
     * string.
     */
    public static final MessageKeyConstant OPT_IN_INVITATION = new MessageKeyConstant(
            "opt_in_invitation", CategoryConstant.HUBMESSAGES, 
            "Reply YES to subscribe to SMS Library Alerts(unlimited msgs). " +
            "Terms and conditions: $library_url. " +
            "Text HELP4help, STOP2stop. Msg&Data rates may apply");

    public static final MessageKeyConstant OPT_IN_CONFIRMATION = new MessageKeyConstant(
            "opt_in_confirmation", CategoryConstant.HUBMESSAGES, 
            "Congrats! U subscribed to SMS Library Alerts. Unlimited " +
            "monthly messages. Text HELP for help, STOP to stop. " +
            "Msg&Data rates may apply");

    public static final MessageKeyConstant SMS_HELP = new MessageKeyConstant(
            "sms_help", CategoryConstant.HUBMESSAGES, 
            "Problems with SMS Library Alerts(unlimited messages)? " +
            "Please visit $library_url for help. To stop, txt STOP. " +
            "Msg&Data rates may apply");

    public static final MessageKeyConstant OPT_OUT_CONFIRMATION = new MessageKeyConstant(
            "opt_out_confirmation", CategoryConstant.HUBMESSAGES, 
            "You have unsubscribed and will no longer receive messages or " +
            "charges for SMS Library Alerts. Questions? $library_url");
}
