/*
 * Spring HTTP message converter that reads and writes objects in protobuf wire format under the
 * application/protostuff media type, using protostuff runtime schemas derived from each object's
 * class. Spring calls canRead or canWrite first, and here these check only the media type; it then
 * calls readInternal or writeInternal.
 */
package com.telrenor.athena.transport.http;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtobufIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class ProtostuffHttpMessageConverter<T> extends AbstractHttpMessageConverter<T> {

  public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
  public static final MediaType PROTOSTUFF = new MediaType("application", "protostuff");

  /**
   * Creates a new {@link AbstractHttpMessageConverter} for application/protostuff.
   */
  public ProtostuffHttpMessageConverter() {
    super(ProtostuffHttpMessageConverter.PROTOSTUFF);
  }

  @Override
  protected boolean supports(Class<?> clazz) {
    return true;
  }

  @Override
  protected T readInternal(Class<? extends T> clazz, HttpInputMessage inputMessage)
      throws IOException, HttpMessageNotReadableException {

    // RuntimeSchema builds the schema from the class's fields, and the unchecked cast ties it to
    // T. mergeFrom fills the new instance, and try-with-resources closes the body stream.
    Schema<T> schema = (Schema<T>) RuntimeSchema.getSchema(clazz);
    T value = schema.newMessage();
    try (final InputStream inputStream = inputMessage.getBody()) { ProtobufIOUtil.mergeFrom(inputStream, value, schema); }
    return value;
  }

  @Override
  protected void writeInternal(T message, HttpOutputMessage outputMessage)
      throws IOException, HttpMessageNotWritableException {

    // The schema comes from the message's runtime class, so subclass fields are written. A fresh
    // LinkedBuffer is allocated on every write.
    try (final OutputStream outputStream = outputMessage.getBody()) { ProtobufIOUtil.writeTo(outputStream, message, (Schema<T>) RuntimeSchema.getSchema(message.getClass()),    LinkedBuffer.allocate()); }
  }

  @Override
  public boolean canRead(Class<?> clazz, MediaType mediaType) {
    // Ignores the class and delegates to the media-type check, which matches supports returning
    // true for every class.
    return super.canRead(mediaType);
  }

  @Override
  public boolean canWrite(Class<?> clazz, MediaType mediaType) {
    return super.canWrite(mediaType);
  }
}
