/*
 * Unchecked exception that the renderers in this package throw when a component cannot be
 * rendered; it is visible only inside the package.
 */
package com.taltalix.sierraweb.ajaxswing.custom_renderers;

class RenderCustomComponentException extends RuntimeException {
    RenderCustomComponentException(String message) {
        super(message);
    }
}
