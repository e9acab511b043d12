/*
 * Reads and writes a ServiceCall as one flat object whose header fields and body sit side by side.
 * marshalTo pulls each field from the request's header and passes it to the serializer under a
 * fixed key. unmarshalFrom reads the same keys back and rebuilds the message through the header
 * and message builders, then wraps the result as a ServiceCall. Only "service" and "method" are
 * required; every other key falls back to a default.
 */
package com.taltalix.ojm.message;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageHeader;
import com.taltalix.service.message.MessageOrigin;
import com.taltalix.service.message.ServiceCall;

public class ServiceCallTypeAdapter extends AbstractTypeAdapter<ServiceCall> {

  @Override
  protected void marshalTo(ServiceCall serviceCall, Serializer serializer) {
    // A null call adds no fields at all, so the written object stays empty.
    if (serviceCall == null) {
      return;
    }

    Message request = serviceCall.request();
    MessageHeader requestHeader = request.getHeader();

    // The header is flattened: each getter's value goes under its own top-level key, next to
    // "body", with no nested header object.
    serializer.add("service",       requestHeader.getServiceType());
    serializer.add("method",        requestHeader.getMethodName());
    serializer.add("majorVersion",  requestHeader.getMajorVersion());
    serializer.add("minorVersion",  requestHeader.getMinorVersion());
    serializer.add("origin",        requestHeader.getOrigin());
    serializer.add("sequenceId",    requestHeader.getSequenceId());
    serializer.add("prefersAsync",  requestHeader.prefersAsync());
    serializer.add("body",          request.getBody());
  }

  @Override
  protected ServiceCall unmarshalFrom(Deserializer deserializer) {
    Optional<ServiceType> serviceTypeF = deserializer.enumNamed("service", ServiceType.class);
    Optional<String> methodNameF = deserializer.objectNamed("method", String.class);

    // Without both a known service type and a method name no header can be built, so the result is
    // null rather than a partly filled call.
    if (serviceTypeF.isPresent() == false || methodNameF.isPresent() == false) {
      return null;    // no service or method, fail
    }

    Optional<MessageBody> bodyF = deserializer.objectNamed("body", MessageBody.class);

    // Missing optional keys get defaults: versions 0, origin MessageOrigin.EMPTY, sequenceId null,
    // prefersAsync false and an empty JsonMessageBody. For example, input with only "service" and
    // "method" yields a call at version 0.0 with no sequence id.
    Message request = new Message.Builder()
      .withHeader(
        new MessageHeader.Builder()
          .forServiceType(serviceTypeF.get())
          .forMethodNamed(methodNameF.get())
          .withMajorVersion(deserializer.objectNamed("majorVersion", Short.class).or((short) 0))
          .withMinorVersion(deserializer.objectNamed("minorVersion", Short.class).or((short) 0))
          .from(deserializer.objectNamed("origin", MessageOrigin.class).or(MessageOrigin.EMPTY))
          .withSequenceId(deserializer.objectNamed("sequenceId", String.class).orNull())
          .preferringAsync(deserializer.objectNamed("prefersAsync", Boolean.class).or(false))
          .build())
      .withBody(bodyF.isPresent() ? bodyF.get() : new JsonMessageBody())
    .build();

    return ServiceCall.from(request);
  }
}
