// Sample ticket script (js.ticket): interlockd's schedule manager calls these hooks of ticketSystem.
var ticketSystem = {
    started: function () { out.println("ticketSystem: schedule run started"); },
    ended: function () { out.println("ticketSystem: schedule run ended"); },
    addMonitoredLock: function (lock) { out.println("ticketSystem: monitoring " + lock.getDescription()); },
    delMonitoredLock: function (lock) { out.println("ticketSystem: no longer monitoring " + lock.getDescription()); }
};
