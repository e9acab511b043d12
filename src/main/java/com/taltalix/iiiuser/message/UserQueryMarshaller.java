/*
 * Writes a UserQuery's fields as prefixed MessageBody keys and rebuilds one from them through
 * UserQuery.Builder. Filter and sort are stored as a Dimension name plus a value or direction, and
 * only when present. On reading, any missing or unrecognised part therefore means no filter or no
 * sort.
 */
package com.taltalix.iiiuser.message;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.taltalix.iiiuser.UserQuery;
import com.taltalix.iiiuser.UserQuery.Dimension;
import com.taltalix.iiiuser.UserQuery.Filter;
import com.taltalix.iiiuser.UserQuery.Sort;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerBase;

public class UserQueryMarshaller extends ClassMarshallerBase<UserQuery> {
  public UserQueryMarshaller() {
    super(UserQuery.class);
  }

  private static String key(String prefix, String key) {
    return String.format("%s.%s", prefix, key);
  }

  @Override
  public UserQuery unmarshalClass(MessageBody body, String valuePrefix)
      throws MessageException {
    // Values pass through the builder again, so a negative offset or count in the body becomes 0.
    UserQuery.Builder builder =
        UserQuery.builder().withOffset(body.getInt(key(valuePrefix, "offset"), 0))
            .withCount(body.getInt(key(valuePrefix, "count"), 0))
            .includingUnlimited(body.getBoolean(key(valuePrefix, "includeUnlimited"), false));

    Optional<Dimension> ifFilterDimension =
        Enums.getIfPresent(Dimension.class, body.getString(key(valuePrefix, "filter.dimension"), ""));
    String filterValue = body.getString(key(valuePrefix, "filter.value"), "");
    // Both parts must be present, so a dimension without a value drops the filter.
    if (ifFilterDimension.isPresent() && !Strings.isNullOrEmpty(filterValue)) {
      builder.filteredBy(ifFilterDimension.get(), filterValue);
    }

    Optional<Dimension> ifSortDimension =
        Enums.getIfPresent(Dimension.class, body.getString(key(valuePrefix, "sort.dimension"), ""));
    if (ifSortDimension.isPresent()) {
      builder.sortedBy(ifSortDimension.get(),
          body.getBoolean(key(valuePrefix, "sort.ascending"), true));
    }

    return builder.build();
  }

  @Override
  public void marshalClass(MessageBody body, String valuePrefix, UserQuery userQuery)
      throws MessageException {

    if (userQuery == null)
      return;

    body.setInt(key(valuePrefix, "offset"), userQuery.offset());
    body.setInt(key(valuePrefix, "count"), userQuery.count());
    body.setBoolean(key(valuePrefix, "includeUnlimited"), userQuery.includeUnlimited());

    Optional<Filter> ifFilter = userQuery.filteredBy();
    if (ifFilter.isPresent()) {
      // The constant's name() is written so that getIfPresent can match it exactly when the query
      // is read back.
      body.setString(key(valuePrefix, "filter.dimension"), ifFilter.get().dimension().name());
      body.setString(key(valuePrefix, "filter.value"), ifFilter.get().value());
    }

    Optional<Sort> ifSort = userQuery.sortedBy();
    if (ifSort.isPresent()) {
      body.setString(key(valuePrefix, "sort.dimension"), ifSort.get().dimension().name());
      body.setBoolean(key(valuePrefix, "sort.ascending"), ifSort.get().isAscending());
    }
  }

}
