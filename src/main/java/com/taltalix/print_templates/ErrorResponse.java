/*
 * Holds one process-wide error record in static fields. Callers set it through a create method,
 * test it with errorReported or noErrorsReported, read its type, message and number, and clear it
 * with reset. Each create call overwrites the previous record, so only the most recent error is
 * kept.
 */
package com.taltalix.print_templates;

public class ErrorResponse
{
    public enum ErrorType
    {
        NONE, // No error
        UNKNOWN_ERROR, // Unknown error
        CANCELLED, // User requested to cancel
        INTERNAL_ERROR, // Software error (not explicitly caught)
        TEMPLATE_COMPILATION_ERROR, // Error occurred while compiling the templates
        DOCUMENT_RENDERING_ERROR, // Error occurred while rendering the document
        DOCUMENT_EXPORTING_ERROR // Error occurred during exporting (which may also be an INTERNAL_ERROR)
    };

    private static ErrorType errorType = ErrorType.NONE;
    private static String message = "";
    /**
     * Only the two-argument createInternalError writes this. reset and the other create methods
     * leave the previous number in place.
     */
    private static int error_num = 0;

    private ErrorResponse()
    {
    }

    public static int getErrorNum()
    {
        return error_num;
    }

    public static ErrorType getErrorType()
    {
        return errorType;
    }

    public static String getMessage()
    {
        return message;
    }

    public static boolean errorReported()
    {
        // Both tests look only at errorType, so createError(ErrorType.NONE, text) stores text yet
        // reports no error.
        return (errorType == ErrorType.NONE ? false : true);
    }

    public static boolean noErrorsReported()
    {
        return (errorType == ErrorType.NONE ? true : false);
    }

    public static void reset()
    {
        errorType = ErrorType.NONE;
        message = "";
    }

    public static void createInternalError(String message)
    {
        ErrorResponse.errorType = ErrorType.INTERNAL_ERROR;
        ErrorResponse.message = message;
    }
    public static void createInternalError(String message, int error_num)
    {
        ErrorResponse.errorType = ErrorType.INTERNAL_ERROR;
        ErrorResponse.error_num = error_num;
        // The stored message is whatever the numbered PrintTemplatesErrorMessage returns from
        // getErrorMessage after the caller's text is set as its additional message, not the
        // caller's text alone.
        PrintTemplatesErrorMessage errorMessage = PrintTemplatesErrorMessage.getPrintTemplatesErrorMessage(error_num);
        errorMessage.setAdditionalMessage(message);
        ErrorResponse.message = errorMessage.getErrorMessage();
    }

    public static void createDocumentExportingError(String message)
    {
        ErrorResponse.errorType = ErrorType.DOCUMENT_EXPORTING_ERROR;
        ErrorResponse.message = message;
    }

    public static void createTemplateCompilationError(String message)
    {
        ErrorResponse.errorType = ErrorType.TEMPLATE_COMPILATION_ERROR;
        ErrorResponse.message = message;
    }

    public static void createDocumentRenderingError(String mesg)
    {
        errorType = ErrorType.DOCUMENT_RENDERING_ERROR;
        message = mesg;
    }

    public static void createError(ErrorType errorType, String message)
    {
        ErrorResponse.errorType = errorType;
        ErrorResponse.message = message;
    }
}
