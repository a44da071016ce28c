/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: IDprofilerService.aidl
 */
package com.quatefen.dprofiler;
/**
 * Binder interface for the profiler service: a call can cross a process boundary, so every method
 * declares RemoteException and takes only types a Parcel can carry, such as primitives, strings,
 * string lists and parcelable config and log objects. The nested Stub is the receiving side and
 * its Proxy the calling side, and both depend on the same descriptor and transaction codes.
 */
public interface IDprofilerService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.quatefen.dprofiler.IDprofilerService
{
/**
 * Interface token shared by both sides: the Proxy writes it first into every request and
 * onTransact checks it with enforceInterface, so a peer that holds a different string has every
 * call rejected.
 */
private static final java.lang.String DESCRIPTOR = "com.quatefen.dprofiler.IDprofilerService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface find it, so a
// caller in the same process gets the Stub itself instead of a Proxy.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.quatefen.dprofiler.IDprofilerService interface,
 * generating a proxy if needed.
 */
public static com.quatefen.dprofiler.IDprofilerService asInterface(android.os.IBinder obj)
{
// A null binder yields null rather than a Proxy, so callers must check the result before calling
// through it.
if ((obj==null)) {
return null;
}
// queryLocalInterface returns the object attached under DESCRIPTOR only when the binder lives in
// this process, and null otherwise.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.quatefen.dprofiler.IDprofilerService))) {
// Same-process case: calls go straight to the implementation's methods without any Parcel.
return ((com.quatefen.dprofiler.IDprofilerService)iin);
}
// Remote case: each method called on the returned Proxy becomes one transact on obj.
return new com.quatefen.dprofiler.IDprofilerService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
// The Stub is its own binder, so it is the object that receives incoming transactions.
return this;
}
/**
 * Runs on the receiving side for each incoming call. The code selects the method, and the
 * arguments are read from data in exactly the order the matching Proxy method wrote them. The
 * method then runs, and the reply gets a no-exception header followed by the result. Returning
 * true tells Binder the code was handled.
 */
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
java.lang.String descriptor = DESCRIPTOR;
switch (code)
{
// INTERFACE_TRANSACTION is the framework's own query for the interface name, answered with the
// descriptor and without a token check.
case INTERFACE_TRANSACTION:
{
reply.writeString(descriptor);
return true;
}
case TRANSACTION_start:
{
// enforceInterface reads the token the Proxy wrote with writeInterfaceToken and throws
// SecurityException if it is not this descriptor, so a request meant for another interface never
// reaches the implementation.
data.enforceInterface(descriptor);
com.quatefen.dprofiler.data.DprofilerConfig _arg0;
// A nullable parcelable travels with a presence flag: 0 means null, and any other value means the
// object's fields follow and CREATOR rebuilds it. This mirrors the 1/0 flag the Proxy writes in
// start.
if ((0!=data.readInt())) {
_arg0 = com.quatefen.dprofiler.data.DprofilerConfig.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
int _result = this.start(_arg0);
// writeNoException must come before the result because the Proxy calls readException before
// readInt; a result written first would be read as the exception header.
reply.writeNoException();
// The int status from start goes back unchanged; its meaning is set by the implementation.
reply.writeInt(_result);
return true;
}
case TRANSACTION_stop:
{
data.enforceInterface(descriptor);
int _result = this.stop();
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_isSdkEnabled:
{
data.enforceInterface(descriptor);
boolean _result = this.isSdkEnabled();
reply.writeNoException();
// Booleans cross as an int, 1 for true and 0 for false; the receiving side treats any non-zero
// value as true.
reply.writeInt(((_result)?(1):(0)));
return true;
}
case TRANSACTION_hasUserId:
{
data.enforceInterface(descriptor);
boolean _result = this.hasUserId();
reply.writeNoException();
reply.writeInt(((_result)?(1):(0)));
return true;
}
case TRANSACTION_getUserId:
{
data.enforceInterface(descriptor);
java.lang.String _result = this.getUserId();
reply.writeNoException();
// writeString accepts null, so a null id from the implementation reaches the Proxy as null.
reply.writeString(_result);
return true;
}
case TRANSACTION_enqueueScheduleLog:
{
data.enforceInterface(descriptor);
// Nine arguments are read in the Proxy's write order: calendar id, schedule id, title, two longs,
// location, timezone, a 1/0 flag and a string list. Swapping two reads of the same type would
// silently exchange the values instead of failing.
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
java.lang.String _arg2;
_arg2 = data.readString();
long _arg3;
_arg3 = data.readLong();
long _arg4;
_arg4 = data.readLong();
java.lang.String _arg5;
_arg5 = data.readString();
java.lang.String _arg6;
_arg6 = data.readString();
boolean _arg7;
// Any non-zero int is taken as true, which matches the 1 the Proxy writes for needLatLng.
_arg7 = (0!=data.readInt());
java.util.List<java.lang.String> _arg8;
// createStringArrayList reads the list written by writeStringList; a null list is written as
// length -1 and comes back as null, so the implementation may receive null tags.
_arg8 = data.createStringArrayList();
int _result = this.enqueueScheduleLog(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_enqueueDeleteScheduleLog:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _result = this.enqueueDeleteScheduleLog(_arg0, _arg1);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_enqueueDeleteScheduleLogs:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
// The order here is string, string list, then two longs, unlike enqueueScheduleLog, where the
// longs come before the list.
_arg0 = data.readString();
java.util.List<java.lang.String> _arg1;
_arg1 = data.createStringArrayList();
long _arg2;
_arg2 = data.readLong();
long _arg3;
_arg3 = data.readLong();
int _result = this.enqueueDeleteScheduleLogs(_arg0, _arg1, _arg2, _arg3);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_enqueueContentLog:
{
data.enforceInterface(descriptor);
// Eight values are read: two strings, an int kind, a long time, a string param, an int priority, a
// 1/0 visible flag and a string remark.
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _arg2;
_arg2 = data.readInt();
long _arg3;
_arg3 = data.readLong();
java.lang.String _arg4;
_arg4 = data.readString();
int _arg5;
_arg5 = data.readInt();
boolean _arg6;
_arg6 = (0!=data.readInt());
java.lang.String _arg7;
_arg7 = data.readString();
int _result = this.enqueueContentLog(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_submit:
{
data.enforceInterface(descriptor);
// submit carries no arguments; only the interface token is checked before the call.
int _result = this.submit();
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_submitScheduleLog:
{
data.enforceInterface(descriptor);
// The sequence read here is the same as for enqueueScheduleLog, so both Proxy methods must keep
// writing identical layouts.
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
java.lang.String _arg2;
_arg2 = data.readString();
long _arg3;
_arg3 = data.readLong();
long _arg4;
_arg4 = data.readLong();
java.lang.String _arg5;
_arg5 = data.readString();
java.lang.String _arg6;
_arg6 = data.readString();
boolean _arg7;
_arg7 = (0!=data.readInt());
java.util.List<java.lang.String> _arg8;
_arg8 = data.createStringArrayList();
int _result = this.submitScheduleLog(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_submitScheduleLogs:
{
data.enforceInterface(descriptor);
java.util.List<com.quatefen.dprofiler.data.ScheduleLog> _arg0;
// createTypedArrayList rebuilds each element with ScheduleLog.CREATOR from what writeTypedList
// wrote in the Proxy; a null list sent there arrives as null.
_arg0 = data.createTypedArrayList(com.quatefen.dprofiler.data.ScheduleLog.CREATOR);
int _result = this.submitScheduleLogs(_arg0);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_submitDeleteScheduleLog:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _result = this.submitDeleteScheduleLog(_arg0, _arg1);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_submitDeleteScheduleLogs:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.util.List<java.lang.String> _arg1;
_arg1 = data.createStringArrayList();
long _arg2;
_arg2 = data.readLong();
long _arg3;
_arg3 = data.readLong();
int _result = this.submitDeleteScheduleLogs(_arg0, _arg1, _arg2, _arg3);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_submitContentLog:
{
data.enforceInterface(descriptor);
// The layout is the same eight values as enqueueContentLog; only the transaction code differs.
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _arg2;
_arg2 = data.readInt();
long _arg3;
_arg3 = data.readLong();
java.lang.String _arg4;
_arg4 = data.readString();
int _arg5;
_arg5 = data.readInt();
boolean _arg6;
_arg6 = (0!=data.readInt());
java.lang.String _arg7;
_arg7 = data.readString();
int _result = this.submitContentLog(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_enqueueContentLog2:
{
data.enforceInterface(descriptor);
// Reads the eight values of enqueueContentLog and then two more strings, subGroup and subType.
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _arg2;
_arg2 = data.readInt();
long _arg3;
_arg3 = data.readLong();
java.lang.String _arg4;
_arg4 = data.readString();
int _arg5;
_arg5 = data.readInt();
boolean _arg6;
_arg6 = (0!=data.readInt());
java.lang.String _arg7;
_arg7 = data.readString();
java.lang.String _arg8;
_arg8 = data.readString();
java.lang.String _arg9;
_arg9 = data.readString();
int _result = this.enqueueContentLog2(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8, _arg9);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_submitContentLog2:
{
data.enforceInterface(descriptor);
java.lang.String _arg0;
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
int _arg2;
_arg2 = data.readInt();
long _arg3;
_arg3 = data.readLong();
java.lang.String _arg4;
_arg4 = data.readString();
int _arg5;
_arg5 = data.readInt();
boolean _arg6;
_arg6 = (0!=data.readInt());
java.lang.String _arg7;
_arg7 = data.readString();
java.lang.String _arg8;
_arg8 = data.readString();
java.lang.String _arg9;
_arg9 = data.readString();
int _result = this.submitContentLog2(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8, _arg9);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
default:
{
// Codes not listed here fall through to Binder.onTransact, which handles the framework's built-in
// codes and returns false for anything else, so the transaction is reported as not handled.
return super.onTransact(code, data, reply, flags);
}
}
}
/**
 * Calling side for a binder in another process. Each method packs its arguments into a pooled
 * Parcel, sends them with one blocking transact, then unpacks the reply. It keeps no state apart
 * from the remote binder.
 */
private static class Proxy implements com.quatefen.dprofiler.IDprofilerService
{
/**
 * Remote binder that receives every transact; it is assigned only in the constructor.
 */
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
// Returns the remote binder, not this Proxy, so passing it on hands over the same connection.
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public int start(com.quatefen.dprofiler.data.DprofilerConfig dprofilerConfig) throws android.os.RemoteException
{
// The request and reply Parcels come from the framework pool and go back in the finally block,
// even when transact or readException throws.
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// A null config is sent as a single 0; otherwise a 1 is sent, then the config's own fields, and
// the Stub checks that flag before using CREATOR.
if ((dprofilerConfig!=null)) {
_data.writeInt(1);
dprofilerConfig.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
// Flags 0 make the call synchronous: the thread blocks until the other process has run start and
// filled the reply, so calling from the main thread can stall it.
mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
// readException rethrows any exception the remote side recorded in the reply, so a failure
// surfaces here and the result is read only after a clean header.
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int stop() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public boolean isSdkEnabled() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_isSdkEnabled, _data, _reply, 0);
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public boolean hasUserId() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
boolean _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_hasUserId, _data, _reply, 0);
_reply.readException();
_result = (0!=_reply.readInt());
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public java.lang.String getUserId() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
java.lang.String _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_getUserId, _data, _reply, 0);
_reply.readException();
// A null written by the service comes back as null here, so callers of getUserId must handle null.
_result = _reply.readString();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int enqueueScheduleLog(java.lang.String calendarId, java.lang.String scheduleId, java.lang.String title, long begin, long end, java.lang.String location, java.lang.String eventTimezone, boolean needLatLng, java.util.List<java.lang.String> tags) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// This write order is the wire layout that the TRANSACTION_enqueueScheduleLog case reads; adding
// or reordering a write without the same change there misaligns every later field.
_data.writeString(calendarId);
_data.writeString(scheduleId);
_data.writeString(title);
_data.writeLong(begin);
_data.writeLong(end);
_data.writeString(location);
_data.writeString(eventTimezone);
_data.writeInt(((needLatLng)?(1):(0)));
// writeStringList writes a null tags list as length -1, which the Stub's createStringArrayList
// turns back into null.
_data.writeStringList(tags);
mRemote.transact(Stub.TRANSACTION_enqueueScheduleLog, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int enqueueDeleteScheduleLog(java.lang.String calendarId, java.lang.String scheduleId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(calendarId);
_data.writeString(scheduleId);
mRemote.transact(Stub.TRANSACTION_enqueueDeleteScheduleLog, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int enqueueDeleteScheduleLogs(java.lang.String calendarId, java.util.List<java.lang.String> tags, long begin, long end) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// The layout is string, string list, long, long, matching the reads in the
// enqueueDeleteScheduleLogs case.
_data.writeString(calendarId);
_data.writeStringList(tags);
_data.writeLong(begin);
_data.writeLong(end);
mRemote.transact(Stub.TRANSACTION_enqueueDeleteScheduleLogs, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int enqueueContentLog(java.lang.String contentId, java.lang.String contentGroup, int contentKind, long logTime, java.lang.String param, int priority, boolean visible, java.lang.String remark) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Eight values go out in this order: contentId, contentGroup, contentKind, logTime, param,
// priority, visible as 1/0, and remark. The Stub reads them back in the same order.
_data.writeString(contentId);
_data.writeString(contentGroup);
_data.writeInt(contentKind);
_data.writeLong(logTime);
_data.writeString(param);
_data.writeInt(priority);
_data.writeInt(((visible)?(1):(0)));
_data.writeString(remark);
mRemote.transact(Stub.TRANSACTION_enqueueContentLog, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int submit() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// No arguments follow the token, so the request holds only the descriptor.
mRemote.transact(Stub.TRANSACTION_submit, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int submitScheduleLog(java.lang.String calendarId, java.lang.String scheduleId, java.lang.String title, long begin, long end, java.lang.String location, java.lang.String eventTimezone, boolean needLatLng, java.util.List<java.lang.String> tags) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Same layout as enqueueScheduleLog; only the transaction code differs, and it selects
// submitScheduleLog on the other side.
_data.writeString(calendarId);
_data.writeString(scheduleId);
_data.writeString(title);
_data.writeLong(begin);
_data.writeLong(end);
_data.writeString(location);
_data.writeString(eventTimezone);
_data.writeInt(((needLatLng)?(1):(0)));
_data.writeStringList(tags);
mRemote.transact(Stub.TRANSACTION_submitScheduleLog, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int submitScheduleLogs(java.util.List<com.quatefen.dprofiler.data.ScheduleLog> scheduleLogs) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// writeTypedList writes each ScheduleLog through its own writeToParcel, which the Stub pairs with
// ScheduleLog.CREATOR.
_data.writeTypedList(scheduleLogs);
mRemote.transact(Stub.TRANSACTION_submitScheduleLogs, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int submitDeleteScheduleLog(java.lang.String calendarId, java.lang.String scheduleId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(calendarId);
_data.writeString(scheduleId);
mRemote.transact(Stub.TRANSACTION_submitDeleteScheduleLog, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int submitDeleteScheduleLogs(java.lang.String calendarId, java.util.List<java.lang.String> tags, long begin, long end) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(calendarId);
_data.writeStringList(tags);
_data.writeLong(begin);
_data.writeLong(end);
mRemote.transact(Stub.TRANSACTION_submitDeleteScheduleLogs, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int submitContentLog(java.lang.String contentId, java.lang.String contentGroup, int contentKind, long logTime, java.lang.String param, int priority, boolean visible, java.lang.String remark) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Same eight-value layout as enqueueContentLog, sent under the submitContentLog code.
_data.writeString(contentId);
_data.writeString(contentGroup);
_data.writeInt(contentKind);
_data.writeLong(logTime);
_data.writeString(param);
_data.writeInt(priority);
_data.writeInt(((visible)?(1):(0)));
_data.writeString(remark);
mRemote.transact(Stub.TRANSACTION_submitContentLog, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int enqueueContentLog2(java.lang.String contentId, java.lang.String contentGroup, int contentKind, long logTime, java.lang.String param, int priority, boolean visible, java.lang.String remark, java.lang.String subGroup, java.lang.String subType) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(contentId);
_data.writeString(contentGroup);
_data.writeInt(contentKind);
_data.writeLong(logTime);
_data.writeString(param);
_data.writeInt(priority);
_data.writeInt(((visible)?(1):(0)));
_data.writeString(remark);
// subGroup and subType follow the eight values shared with enqueueContentLog, in the order the
// TRANSACTION_enqueueContentLog2 case reads them.
_data.writeString(subGroup);
_data.writeString(subType);
mRemote.transact(Stub.TRANSACTION_enqueueContentLog2, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int submitContentLog2(java.lang.String contentId, java.lang.String contentGroup, int contentKind, long logTime, java.lang.String param, int priority, boolean visible, java.lang.String remark, java.lang.String subGroup, java.lang.String subType) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(contentId);
_data.writeString(contentGroup);
_data.writeInt(contentKind);
_data.writeLong(logTime);
_data.writeString(param);
_data.writeInt(priority);
_data.writeInt(((visible)?(1):(0)));
_data.writeString(remark);
_data.writeString(subGroup);
_data.writeString(subType);
mRemote.transact(Stub.TRANSACTION_submitContentLog2, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
}
/**
 * Each transaction code is FIRST_CALL_TRANSACTION plus the method's position, so start is
 * FIRST_CALL_TRANSACTION + 0 and submitContentLog2 is + 16. Both sides must use the same
 * numbering: inserting a method in the middle shifts every later code, and a peer using the other
 * numbering would run the wrong method.
 */
static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_isSdkEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_hasUserId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_getUserId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
static final int TRANSACTION_enqueueScheduleLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
static final int TRANSACTION_enqueueDeleteScheduleLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
static final int TRANSACTION_enqueueDeleteScheduleLogs = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
static final int TRANSACTION_enqueueContentLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
static final int TRANSACTION_submit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
static final int TRANSACTION_submitScheduleLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
static final int TRANSACTION_submitScheduleLogs = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
static final int TRANSACTION_submitDeleteScheduleLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
static final int TRANSACTION_submitDeleteScheduleLogs = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
static final int TRANSACTION_submitContentLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
/**
 * The two ten-argument content-log methods take the last two codes, after every method with the
 * eight-value layout.
 */
static final int TRANSACTION_enqueueContentLog2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
static final int TRANSACTION_submitContentLog2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
}
/**
 * start accepts a null config, which is sent as a 0 flag and reaches the implementation as null.
 */
public int start(com.quatefen.dprofiler.data.DprofilerConfig dprofilerConfig) throws android.os.RemoteException;
public int stop() throws android.os.RemoteException;
public boolean isSdkEnabled() throws android.os.RemoteException;
public boolean hasUserId() throws android.os.RemoteException;
public java.lang.String getUserId() throws android.os.RemoteException;
/**
 * Each enqueue method and the submit method of the same name take identical parameters and wire
 * layouts; only the transaction code tells them apart.
 */
public int enqueueScheduleLog(java.lang.String calendarId, java.lang.String scheduleId, java.lang.String title, long begin, long end, java.lang.String location, java.lang.String eventTimezone, boolean needLatLng, java.util.List<java.lang.String> tags) throws android.os.RemoteException;
public int enqueueDeleteScheduleLog(java.lang.String calendarId, java.lang.String scheduleId) throws android.os.RemoteException;
public int enqueueDeleteScheduleLogs(java.lang.String calendarId, java.util.List<java.lang.String> tags, long begin, long end) throws android.os.RemoteException;
public int enqueueContentLog(java.lang.String contentId, java.lang.String contentGroup, int contentKind, long logTime, java.lang.String param, int priority, boolean visible, java.lang.String remark) throws android.os.RemoteException;
public int submit() throws android.os.RemoteException;
public int submitScheduleLog(java.lang.String calendarId, java.lang.String scheduleId, java.lang.String title, long begin, long end, java.lang.String location, java.lang.String eventTimezone, boolean needLatLng, java.util.List<java.lang.String> tags) throws android.os.RemoteException;
/**
 * This method and start are the only ones that carry parcelable types; the rest send strings,
 * string lists and primitives.
 */
public int submitScheduleLogs(java.util.List<com.quatefen.dprofiler.data.ScheduleLog> scheduleLogs) throws android.os.RemoteException;
public int submitDeleteScheduleLog(java.lang.String calendarId, java.lang.String scheduleId) throws android.os.RemoteException;
public int submitDeleteScheduleLogs(java.lang.String calendarId, java.util.List<java.lang.String> tags, long begin, long end) throws android.os.RemoteException;
public int submitContentLog(java.lang.String contentId, java.lang.String contentGroup, int contentKind, long logTime, java.lang.String param, int priority, boolean visible, java.lang.String remark) throws android.os.RemoteException;
public int enqueueContentLog2(java.lang.String contentId, java.lang.String contentGroup, int contentKind, long logTime, java.lang.String param, int priority, boolean visible, java.lang.String remark, java.lang.String subGroup, java.lang.String subType) throws android.os.RemoteException;
public int submitContentLog2(java.lang.String contentId, java.lang.String contentGroup, int contentKind, long logTime, java.lang.String param, int priority, boolean visible, java.lang.String remark, java.lang.String subGroup, java.lang.String subType) throws android.os.RemoteException;
}
