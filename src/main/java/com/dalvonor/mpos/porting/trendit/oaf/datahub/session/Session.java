/*
 * Runs queued requests one at a time over an event bus: it sends each framed request, waits for a
 * matching ACK frame and then a data frame, and answers the data with an ACK. RequestData events
 * go into a FIFO, and processHead pops the next one. doProcess then builds a BehaviorSubject whose
 * LocalEvent values drive doNext. Write results, incoming frames and timers push states into that
 * subject. When it completes or times out, a RespondData is posted and the next request starts. A
 * one-byte pid shared with incoming frames filters out replies that belong to another exchange.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.session;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.aio.RSSI;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.PackageUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.RequestData;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.RespondData;
import com.dalvonor.mpos.porting.trendit.org.scf4a.EventRSSI;
import com.dalvonor.mpos.porting.trendit.org.scf4a.EventRead;
import com.dalvonor.mpos.porting.trendit.org.scf4a.EventWrite;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.BehaviorSubject;

public class Session {
	public enum LocalEvent {
		START,
		WAIT_ACK,
		WAIT_DATA,
		WAIT_ACK_ERROR,
		SEND_ACK_ERROR,
		SEND_ACK,
	}
	private PackageUtils packageUtils;

	private byte[] instruction;
	private byte[] params;
	private byte[] respond;
	private byte[] respondcode;
	private int insovertime;
	private long ack_time;
	private long data_time;
	private RSSI rssi;
	
	/**
	 * Used with TimeUnit.SECONDS for the session opened after a data frame, so that wait is 30
	 * seconds.
	 */
	private final int SESSION_TIMEOUT_MS = 30;
	/**
	 * Reset for each request in processHead; bounds the wait for an ACK after each data write.
	 */
	private int REQUEST_ACK_TIMEOUT_MS = 2000;
	
	/**
	 * doProcess gives up once has_try_send exceeds this, so a request is sent at most three times.
	 */
	private final int TRY_TIMES = 3;
	private int has_try_send;
	private int request_reentered;
	/**
	 * Completed by a matching ACK frame; otherwise it times out, which errors the subject and
	 * resends.
	 */
	private PublishSubject<LocalEvent> receive_ack_timeout = PublishSubject.create();
	private BehaviorSubject<LocalEvent> subject;
	private Subscription subscription;
	
	private int pid = 0;
	private synchronized void addPid() {
		// Wraps from 0xFF to 0, keeping pid within the unsigned byte compared with recv[7].
		if (pid >= 0xFF) {
			pid = 0x0;
		} else {
			pid++;
		}
	}
	private synchronized byte getPid() {
		return (byte) pid;
	}
	
	/**
	 * True while a request is in flight; new requests then only queue.
	 */
	private volatile boolean processing = false;
	private LinkedList<RequestData> fifo = new LinkedList<RequestData>();
	
	private int step;
	
	/**
	 * Starts the request at once only when nothing is in flight; otherwise processHead takes it
	 * after the current one ends.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public synchronized void onEventBackgroundThread(final RequestData trigger) {
		fifo.add(trigger);
		if (subject==null 
				|| !processing) {
			processHead();
		}
	}
	
	/**
	 * Completing the subject posts whatever response is stored and moves to the next request.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventBackgroundThread(EventRead.L1ReadCancel trigger) {
		if (subject != null) subject.onCompleted();
	}
	
	public void setRssi(RSSI rssi) {
		this.rssi = rssi;
	}
	
	// when signal changes
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventMainThread(EventRSSI trigger) {
		// For example, -60 becomes 80; the value is only logged.
		int rssi = trigger.getRssi()+100;
		rssi *= 2; 
		LogUtils.debug("{}/{}",ack_time,rssi);
	};

	//L2 send data to receive ack
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventBackgroundThread(final EventWrite.L2WriteDone trigger) {
		// A data write arms the ACK timer, and a finished ACK write completes the subject.
		LogUtils.debug("[{}]. receive Event: L2WriteDone",step++);
		if (subject == null) return;
		switch (trigger.type) {
		case Data:
			request_reentered++;
			// If the ACK already moved the state to WAIT_DATA, a late write-done must not push the
			// state back or start another timer.
			if (subject.hasValue()
					&& subject.getValue() == LocalEvent.WAIT_DATA) {
				return;
			}
			
			subject.onNext(LocalEvent.WAIT_ACK);
			if (has_try_send>TRY_TIMES) {
				LogUtils.debug("[{}]. had receive ack ok, or last try!",step++);
				return;
			}
			// receive ack timeout
			LogUtils.debug("[{}]. start receive ack timer: {}ms",step++,REQUEST_ACK_TIMEOUT_MS);
			// A new subject for each write, so an ACK that completed an earlier timer leaves this
			// one running.
			receive_ack_timeout = PublishSubject.create();
			receive_ack_timeout
			.asObservable().timeout(REQUEST_ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
			.subscribe(states->{}
			,exception->{
					subject.onError(new RuntimeException("Receive ACK timeout, try send again:"+has_try_send));
					doProcess();
				});
			break;
		case Ack:
			subject.onCompleted();
			break;
		}
	}
	
	private void doNext(LocalEvent trigger) {
		switch (trigger) {
		case START:
			// Builds the frame with the current pid; the write layer answers with L2WriteDone or
			// L2WriteFail.
			byte[] request = packageUtils.genRequestData(getPid(),instruction, params);
			LogUtils.debug("[{}]. send data: \n{}",step++,ByteUtils.byteArray2HexStringWithSpace(request));
			EventBus.getDefault().post(new EventWrite.Data2Write(request,EventWrite.TYPE.Data));
			return;
		case WAIT_ACK:// from L2WriteDone
			//receive ACK
			ack_time = System.currentTimeMillis();
			return;
		case WAIT_ACK_ERROR:
			return;
		case WAIT_DATA:// from EventRead.L1ReadDone
			//receive data
			if (rssi != null) {
				// Turns the stamp taken at WAIT_ACK into the milliseconds from write-done to ACK.
				ack_time = System.currentTimeMillis() - ack_time;
				rssi.getRSSI();
			}
			return;
		case SEND_ACK:// from EventRead.L1ReadDone
			//send ACK
			sendACK(true);
			return;
		case SEND_ACK_ERROR:// from EventRead.L1ReadDone
			//send ACK error
			sendACK(false);
			return;
		default:
			return;
		}
	}
	private void doInit() {
		has_try_send = 0;
		step = 0;
		request_reentered = 0;
		
		instruction = new byte[0];
		params = new byte[0];
	}
	/**
	 * Each call counts one attempt; past TRY_TIMES it posts an empty response, advances pid and
	 * moves on.
	 */
	private void doProcess() {
		has_try_send++;
		LogUtils.debug("doProcess pid {}, {}th times.",getPid(),has_try_send);
		if (has_try_send>TRY_TIMES) {
			// A new pid makes late frames for the abandoned request fail the pid check.
			addPid();
			EventBus.getDefault().post(new RespondData(instruction
					,new byte[0]
							,new byte[0]));
			has_try_send = 0;
			if (subject!=null) subject.onCompleted();
			processHead();
			return;
		}
		// Starting at START makes doNext send immediately on subscribe; the request fails if
		// insovertime ms pass without a new state.
		subject = BehaviorSubject.create(LocalEvent.START);
		subject.asObservable()
		.timeout(insovertime, TimeUnit.MILLISECONDS)
		.subscribe(state->{
			LogUtils.trace("doNext:{}.",state);
			doNext(state);
		},exception->{
			LogUtils.debug("onError {}.",exception.toString());
			// Only a timeout ends the request here; the other errors come from callers that call
			// doProcess themselves.
			if (exception instanceof TimeoutException) {
				has_try_send = 0;
				addPid();
				EventBus.getDefault().post(new RespondData(instruction
						,new byte[0]
								,new byte[0]));
				processHead();
			}
		},()->{
			LogUtils.debug("onComplete.");
			LogUtils.debug("Session instruction={},",instruction);
			LogUtils.debug("Session respond={},",respond);
			EventBus.getDefault().post(new RespondData(instruction
					,respond
					,respondcode));
			processHead();
		});
	}	
	/**
	 * Synchronized with the request handler, so queueing and popping do not interleave.
	 */
	private synchronized void processHead() {
		RequestData request = fifo.poll();
		if (request==null) {
			processing = false;
			return;
		}
		processing = true;

		doInit();
		instruction = request.getInstruction();
		params = request.getParams();
		insovertime = request.getInsovertime();
		// For example, 9000 ms gives 3000 ms per ACK wait, while 10000 ms or anything up to 3000
		// ms is used whole.
		REQUEST_ACK_TIMEOUT_MS = insovertime>3*1000&&insovertime!=10*1000 ? insovertime/3:insovertime;
		LogUtils.debug("[{}]. receive Event: RequestData:{}.",step++,Arrays.toString(instruction));
		doProcess();
	}
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventBackgroundThread(final EventWrite.L2WriteFail trigger) {
		LogUtils.debug("[{}]. receive Event: L2WriteFail, onCompleted",step++);
		if (subject == null) return;
		subject.onError(new RuntimeException("L2WriteFail, try send again:"+has_try_send));    
		// Kept so that a later positive ACK can cancel this pending retry.
		subscription = rx.Observable.timer(200L, TimeUnit.MILLISECONDS)
				.subscribe(tick->{
					doProcess();
				});
	}

	
	/**
	 * Byte 4 is the frame type, bytes 5 and 6 echo the instruction, byte 7 is the pid, and bytes 8
	 * and 9 are the ACK status.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventBackgroundThread(EventRead.L1ReadDone trigger) {
		byte [] recv = trigger.getData();
		LogUtils.debug("receive msg package = \n{}",ByteUtils.byteArray2HexStringWithSpace(recv));
		// Shorter frames cannot hold the fields read below.
		if (recv.length<10) return;
		int pid=0;
		pid = (recv[7]) & 0xFF;
		if (this.pid != pid) {
			LogUtils.debug("pid {},recv pid {},recv err pid",this.pid,recv[7]);
			return;
		}
		LocalEvent nextTrigger;
		switch (recv[4]) {
		// Lowercase 'o' is an ACK frame.
		case 'o':
			if (instruction[0] == recv[5] && instruction[1] == recv[6]) {//check instruction is valid
				LogUtils.debug("[{}]. receive ack: \n{}",step++,ByteUtils.byteArray2HexStringWithSpace(recv));
			} else {
				return;
			}
			LogUtils.debug("[{}]. end receive ack timer completed",step++);
			// Stops the ACK timer so it cannot resend, and asks the write layer to cancel pending
			// writes.
			receive_ack_timeout.onCompleted();
			EventBus.getDefault().post(new EventWrite.CancelWrite());
			
			request_reentered--;
			LogUtils.debug("Received ACK Status: {} {}",(char)recv[8],(char)recv[9]);
			if (recv[8] == PackageUtils.ERROR_SUCCESS[0]
					&& recv[9] == PackageUtils.ERROR_SUCCESS[1]) {
				// Uses up the attempts, so a later doProcess reports failure instead of resending.
				has_try_send = TRY_TIMES;
				if (subscription!=null
						&& !subscription.isUnsubscribed()) {
					LogUtils.debug("取消重发");
					subscription.unsubscribe();
				}
				// A close-device command expects no data frame, so its ACK alone completes the
				// request.
				if (instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0]
						&& instruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) {
					subject.onCompleted();
					return;
				}
				nextTrigger = LocalEvent.WAIT_DATA;
			} else {
				subject.onError(new RuntimeException("Receive ACK Error Status, try send again:"+has_try_send));
				doProcess();
				return;
			}
			break;
		// Uppercase 'O' carries response data.
		case 'O':
			if (instruction[0] != recv[5] || recv[6] != instruction[1]) {//check instruction is valid
				LogUtils.debug("recv err cmd");
				return;
			}
			// if receive data
			//verify data
			if (packageUtils.verifyFrame_new(recv)) {
				// When the subject has already completed, a new one is opened only to send the ACK
				// for this frame.
				if (subject.hasCompleted()) {
					subject = BehaviorSubject.create(LocalEvent.SEND_ACK);
					subject.asObservable()
					.timeout(SESSION_TIMEOUT_MS, TimeUnit.SECONDS)
					.subscribe(state->{
						doNext(state);
					},exception->{
						LogUtils.debug("onError {}.",exception.toString());
						if (exception instanceof TimeoutException) {
							doProcess();
						}
					},()->{
						LogUtils.debug("onComplete.");
						LogUtils.debug("Session instruction={},",instruction);
						LogUtils.debug("Session respond={},",respond);
						EventBus.getDefault().post(new RespondData(instruction
								,respond
								,respondcode));
						processHead();
					});
				} else
					subject.onNext(LocalEvent.SEND_ACK);
			} else {
				LogUtils.debug("verifyFrame err");
				// A bad frame gets a negative ACK, and its contents are not stored.
				subject.onNext(LocalEvent.SEND_ACK_ERROR);
				return;
			}
			//save respond data
			saveRespondData(packageUtils.extractRespondData(recv));
			
			//save respond code
			saveRespondCode(packageUtils.extractRespondcode(recv));
			return;
		default:
			// other frame types are ignored
			return;
		}
		// Only the positive ACK path gets here, emitting WAIT_DATA.
		subject.onNext(nextTrigger);
	}
	private void saveRespondData(byte[] respond) {
		this.respond = respond;
	}
	private void saveRespondCode(byte[] respondcode) {
		this.respondcode = respondcode;
	}
	/**
	 * The ACK write's L2WriteDone completes the subject.
	 */
	private void sendACK(boolean status) {
		byte[] ack = packageUtils.newRespondFrameACK_waitcmd(instruction,getPid(),status);
		// The ACK carries the current pid; advancing after a positive ACK gives the next request a new one.
		if (status) addPid();
		LogUtils.debug("send ACK: \n{}.",ByteUtils.byteArray2HexStringWithSpace(ack));
		EventBus.getDefault().post(new EventWrite.Data2Write(ack,EventWrite.TYPE.Ack));
	}


	public Session() {
	}
	
	/**
	 * Must be set before any request arrives, because sending, frame checks and ACK building all
	 * go through it.
	 */
	public void setPackageUtils(PackageUtils packageUtils) {
		this.packageUtils = packageUtils;
	}
	
	/**
	 * Replacing the queue drops pending requests; a subject already running keeps going.
	 */
	public void reSetMpos() {
		pid = 0;
		processing = false;
		fifo = new LinkedList<RequestData>();
	}
}
