/*
 * Pairs a request message with its response for one endpoint invocation. Create.forRequest derives
 * an empty response whose header copies the request's service type, method name and versions, with
 * type RESPONSE. Create.using accepts a prebuilt pair, possibly without a response. Faults raised
 * through the context are written onto the response message.
 */
package com.taltalix.service.message;

public interface MessageContext {

    /*============================================================================================
     * interface
     *===========================================================================================*/
    public Message getRequest();
    public Message getResponse();
    public boolean hasResponse();
    public void setFault(int errorCode, String errorMessage);

    /*============================================================================================
     * Impl class
     *===========================================================================================*/
    public static class Impl implements MessageContext {
        private final Message request;
        private final Message response;
        private MessageFault fault;
        private Impl(Message request, Message response) {
            this.request = request;
            this.response = response;
        }
        @Override
		public Message getRequest() { return request; }
		@Override
		public Message getResponse() { return response; }
        /**
         * Only Create.using can produce a context without a response; forRequest always builds
         * one.
         */
        @Override
		public boolean hasResponse() { return response != null; }
        @Override
        public void setFault(int errorCode, String errorMessage) {
            // Needs a response: on a context made by using with a null response this throws
            // NullPointerException, so check hasResponse first.
            this.response.setFault(new MessageFault.Builder()
                    .withErrorCode(errorCode)
                    .withErrorMessage(errorMessage)
                    .build());
        }
    }

    /*============================================================================================
     * factory class
     *===========================================================================================*/
    public static class Create {
        public static MessageContext forRequest(Message request) {
            // The request must have a header, because its fields are read without a null check.
            MessageHeader requestHeader = request.getHeader();
            MessageHeader responseHeader = new MessageHeader.Builder()
                    .forMessageType(MessageType.RESPONSE)
                    .forServiceType(requestHeader.getServiceType())
                    .forMethodNamed(requestHeader.getMethodName())
                    .withMajorVersion(requestHeader.getMajorVersion())
                    .withMinorVersion(requestHeader.getMinorVersion())
                    .build();
            Message response = new Message.Builder()
                    .withHeader(responseHeader)
                    .build();
            return new Impl(request, response);
        }

        /**
         * Neither argument is checked; the pair is stored exactly as given.
         */
        public static MessageContext using(Message request, Message response) {
            return new Impl(request, response);
        }
    }

}
