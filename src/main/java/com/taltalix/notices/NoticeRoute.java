/*
 * Immutable value that pairs a notice type and delivery method with two optional responsibility
 * flags and an optional positive portloca limit. The shorter constructors chain into the
 * five-argument one, which alone assigns the fields, so any argument not given becomes null.
 * Getters return the nullable values as Optional, so callers see absence rather than null.
 * Equality and hashing cover all five fields, so routes with equal values can serve as set members
 * or map keys.
 */
package com.taltalix.notices;

import java.util.Objects;
import java.util.Optional;

public class NoticeRoute {
    private final NoticeType noticeType;
    private final DeliveryMethod deliveryMethod;
    private final Boolean vegaResponsible;
    private final Boolean broadcastResponsible;
    private final Integer portloca;

    public NoticeRoute(NoticeType noticeType, DeliveryMethod deliveryMethod, 
            Boolean vegaResponsible) {
        this(noticeType, deliveryMethod, vegaResponsible, null);
    }

    public NoticeRoute(NoticeType noticeType, DeliveryMethod deliveryMethod, 
            Boolean vegaResponsible, Integer portloca) {
        this(noticeType, deliveryMethod, vegaResponsible, portloca, null);
    }

    public NoticeRoute(NoticeType noticeType, DeliveryMethod deliveryMethod, 
            Boolean vegaResponsible, Integer portloca, 
            Boolean broadcastResponsible) {

        this.noticeType = noticeType;
        this.deliveryMethod = deliveryMethod;
        this.vegaResponsible = vegaResponsible;
        this.broadcastResponsible = broadcastResponsible;
        // Non-positive values collapse to null, so 0 or -3 both read as an empty limit while 5 is
        // kept; routes built with 0 and with null therefore compare equal.
        this.portloca = (portloca != null && portloca.intValue() > 0) ? portloca : null;

    }

    public NoticeType getNoticeType() {
        return this.noticeType;
    }

    public DeliveryMethod getDeliveryMethod() {
        return this.deliveryMethod;
    }

    /**
     * Empty means the flag was never given, which differs from an explicit false.
     */
    public Optional<Boolean> isVegaResponsible() {
        return Optional.ofNullable(this.vegaResponsible);
    }

    public Optional<Boolean> isBroadcastResponsible() {
        return Optional.ofNullable(this.broadcastResponsible);
    }

    public Optional<Integer> getPortlocaLimit() {
        return Optional.ofNullable(this.portloca);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.broadcastResponsible, this.deliveryMethod, this.noticeType, 
                this.portloca, this.vegaResponsible);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // The exact class must match, so a subclass instance never equals a plain NoticeRoute.
        if (getClass() != obj.getClass()) return false;

        NoticeRoute other = (NoticeRoute) obj;
        // Enums compare by identity, while the nullable wrappers go through Objects.equals so that
        // two nulls match.
        return Objects.equals(broadcastResponsible, other.broadcastResponsible)
                && deliveryMethod == other.deliveryMethod
                && noticeType == other.noticeType
                && Objects.equals(portloca, other.portloca)
                && Objects.equals(vegaResponsible, other.vegaResponsible);
    }

    @Override
    public String toString() {
        final String repr = "NoticeRoute[type=%s,method=%s,vega?=%s,broadcast?=%s,portloca=%s]";
        return String.format(repr, noticeType, deliveryMethod, vegaResponsible, 
                broadcastResponsible, portloca);
    }

}
