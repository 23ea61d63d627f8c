// Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: the members StringTable calls.
// At run time MicroEmulator refuses Connector.open("sms://..."), so no message is ever sent.
package javax.wireless.messaging;

public interface Message {
}
