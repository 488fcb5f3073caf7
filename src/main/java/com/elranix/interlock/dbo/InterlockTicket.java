/*
 * Maps one row of interlock_ticket: a required system id, contact and name details, subject and
 * description text, creation and change timestamps, and the state, owner, type and priority enums
 * from the Ticket API class, stored by name. Tickets form a tree through the ticketParent link on
 * ticket_parent_id, whose inverse side is the collection of child tickets, and each ticket owns a
 * collection of InterlockSchedule rows that cascade with it. Both collections are hidden from XML
 * and JSON output while the parent link is not, so serializing a ticket walks up to its ancestors
 * but never down to its children.
 */
package com.elranix.interlock.dbo;

import com.elranix.interlock.api.Ticket;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.codehaus.jackson.annotate.JsonIgnore;

@Entity
@Table(name = "interlock_ticket")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "InterlockTicket.findAll", query = "SELECT i FROM InterlockTicket i") })
public class InterlockTicket implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ticket_id")
    private Integer ticketId;
    // The only required field: optional=false, @NotNull and @Size(min=1) together reject both null
    // and the empty string, and the value may be at most 16 characters.
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 16)
    @Column(name = "ticket_system_id")
    private String ticketSystemId;
    // EnumType.STRING stores the constant's name, so renaming a constant in Ticket.eTicketState
    // leaves existing rows holding a name that no longer maps, while reordering the constants is
    // harmless.
    @Column(name = "ticket_state")
    @Enumerated(EnumType.STRING)
    private Ticket.eTicketState ticketState;
    // Both timestamps keep the date and the time of day; nothing in this class fills them, so
    // callers must set them.
    @Column(name = "ticket_created_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ticketCreatedOn;
    @Column(name = "ticket_changed_on")
    @Temporal(TemporalType.TIMESTAMP)
    private Date ticketChangedOn;
    @Size(max = 64)
    @Column(name = "ticket_subject")
    private String ticketSubject;
    @Size(max = 256)
    @Column(name = "ticket_description")
    private String ticketDescription;
    @Size(max = 16)
    @Column(name = "ticket_contact_cell")
    private String ticketContactCell;
    @Size(max = 64)
    @Column(name = "ticket_first_name")
    private String ticketFirstName;
    @Size(max = 64)
    @Column(name = "ticket_last_name")
    private String ticketLastName;
    @Column(name = "ticket_owner")
    @Enumerated(EnumType.STRING)
    private Ticket.eTicketOwner ticketOwner;
    @Column(name = "ticket_type")
    @Enumerated(EnumType.STRING)
    private Ticket.eTicketType ticketType;
    @Column(name = "ticket_priority")
    @Enumerated(EnumType.STRING)
    private Ticket.eTicketPriority ticketPriority;
    @Size(max = 64)
    @Column(name = "ticket_contact_email")
    private String ticketContactEmail;
    // mappedBy makes the ticket field of InterlockSchedule the owning side, so adding a schedule
    // here without setting its ticket writes no link; CascadeType.ALL passes persist, merge,
    // remove, refresh and detach on to every schedule.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "ticket")
    private Collection<InterlockSchedule> ticketSchedules;
    // Inverse side of ticketParent: child tickets appear here only through their own parent link,
    // and nothing cascades, so removing a parent does not remove its children.
    @OneToMany(mappedBy = "ticketParent")
    private Collection<InterlockTicket> interlockTicketCollection;
    // The owning side of the self-reference; a null parent stores null in ticket_parent_id, which
    // marks a top-level ticket.
    @JoinColumn(name = "ticket_parent_id", referencedColumnName = "ticket_id")
    @ManyToOne
    private InterlockTicket ticketParent;

    public InterlockTicket() {
    }

    public InterlockTicket(Integer ticketId) {
        this.ticketId = ticketId;
    }

    // Sets the id and the one field that the validation constraints require.
    public InterlockTicket(Integer ticketId, String ticketSystemId) {
        this.ticketId = ticketId;
        this.ticketSystemId = ticketSystemId;
    }

    public Integer getTicketId() {
        return ticketId;
    }

    public void setTicketId(Integer ticketId) {
        this.ticketId = ticketId;
    }

    public String getTicketSystemId() {
        return ticketSystemId;
    }

    public void setTicketSystemId(String ticketSystemId) {
        this.ticketSystemId = ticketSystemId;
    }

    public Ticket.eTicketState getTicketState() {
        return ticketState;
    }

    public void setTicketState(Ticket.eTicketState ticketState) {
        this.ticketState = ticketState;
    }

    public Date getTicketCreatedOn() {
        return ticketCreatedOn;
    }

    public void setTicketCreatedOn(Date ticketCreatedOn) {
        this.ticketCreatedOn = ticketCreatedOn;
    }

    public Date getTicketChangedOn() {
        return ticketChangedOn;
    }

    public void setTicketChangedOn(Date ticketChangedOn) {
        this.ticketChangedOn = ticketChangedOn;
    }

    public String getTicketSubject() {
        return ticketSubject;
    }

    public void setTicketSubject(String ticketSubject) {
        this.ticketSubject = ticketSubject;
    }

    public String getTicketDescription() {
        return ticketDescription;
    }

    public void setTicketDescription(String ticketDescription) {
        this.ticketDescription = ticketDescription;
    }

    public String getTicketContactCell() {
        return ticketContactCell;
    }

    public void setTicketContactCell(String ticketContactCell) {
        this.ticketContactCell = ticketContactCell;
    }

    public String getTicketFirstName() {
        return ticketFirstName;
    }

    public void setTicketFirstName(String ticketFirstName) {
        this.ticketFirstName = ticketFirstName;
    }

    public String getTicketLastName() {
        return ticketLastName;
    }

    public void setTicketLastName(String ticketLastName) {
        this.ticketLastName = ticketLastName;
    }

    public Ticket.eTicketOwner getTicketOwner() {
        return ticketOwner;
    }

    public void setTicketOwner(Ticket.eTicketOwner ticketOwner) {
        this.ticketOwner = ticketOwner;
    }

    public Ticket.eTicketType getTicketType() {
        return ticketType;
    }

    public void setTicketType(Ticket.eTicketType ticketType) {
        this.ticketType = ticketType;
    }

    public Ticket.eTicketPriority getTicketPriority() {
        return ticketPriority;
    }

    public void setTicketPriority(Ticket.eTicketPriority ticketPriority) {
        this.ticketPriority = ticketPriority;
    }

    public String getTicketContactEmail() {
        return ticketContactEmail;
    }

    public void setTicketContactEmail(String ticketContactEmail) {
        this.ticketContactEmail = ticketContactEmail;
    }

    // Hidden from JAXB and Jackson output; the getter name differs from the field ticketSchedules,
    // but because the annotations sit on the fields, JPA maps the field, so the getter name
    // matters only to serializers and callers.
    @XmlTransient
    @JsonIgnore
    public Collection<InterlockSchedule> getInterlockScheduleCollection() {
        return ticketSchedules;
    }

    public void setInterlockScheduleCollection(Collection<InterlockSchedule> interlockScheduleCollection) {
        this.ticketSchedules = interlockScheduleCollection;
    }

    // Also hidden from XML and JSON; if both this collection and getTicketParent were serialized,
    // a parent would lead to its children and back to the parent without end.
    @XmlTransient
    @JsonIgnore
    public Collection<InterlockTicket> getInterlockTicketCollection() {
        return interlockTicketCollection;
    }

    public void setInterlockTicketCollection(Collection<InterlockTicket> interlockTicketCollection) {
        this.interlockTicketCollection = interlockTicketCollection;
    }

    public InterlockTicket getTicketParent() {
        return ticketParent;
    }

    public void setTicketParent(InterlockTicket ticketParent) {
        this.ticketParent = ticketParent;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is the value of ticketId, for example 12 for ticket 12, or 0 before the id is
        // assigned.
        hash += (ticketId != null ? ticketId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof InterlockTicket)) {
            return false;
        }
        InterlockTicket other = (InterlockTicket) object;
        // Only the ids are compared; two tickets with the same id but different subjects or states
        // are equal.
        if ((this.ticketId == null && other.ticketId != null) || (this.ticketId != null && !this.ticketId.equals(other.ticketId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.InterlockTicket[ ticketId=" + ticketId + " ]";
    }
    
}
