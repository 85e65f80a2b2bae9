/*
 * Opens a TCP connection when constructed and starts a background thread that sends queued
 * outgoing bytes. The write methods append to dataShelf under lockObject and notify. The writing
 * thread swaps the shelf's contents into sendBuffer and then writes them to the socket outside the
 * lock, so callers never wait on network output. recieve pulls only as many bytes as available()
 * reports into a caller buffer, after a 4 byte count. ByteArrayBuffer is the growable
 * little-endian byte store both directions use. close() stops the thread before closing the socket
 * and streams.
 */
package com.fentavia.knockdownboxes.nongl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * TCP network client. Outgoing data is queued and sent by a background writing thread.
 */
public class SocketsClient {

   private Socket socket;

   private DataOutputStream dataOutputStream;
   private DataInputStream dataInputStream;
// shared between the write methods and WritingThread, guarded by lockObject.
   private ByteArrayBuffer dataShelf = new ByteArrayBuffer();
   /**
    * Used only by the writing thread: a copy of the shelf, so the socket write can happen after
    * the lock is released while callers keep appending to dataShelf.
    */
   private ByteArrayBuffer sendBuffer = new ByteArrayBuffer();
   private Object lockObject = new Object();
   /**
    * Set by every write call and cleared when the thread takes the shelf; it lets the thread tell
    * new data apart from a spurious wakeup.
    */
   private boolean dataToSendAvailable = false;
   private WritingThread writingThread;

   public SocketsClient(String host , int port) throws Exception {
      socket = new Socket(host,port);
      dataOutputStream = new DataOutputStream(socket.getOutputStream());
      dataInputStream = new DataInputStream(socket.getInputStream());
      writingThread = new WritingThread();
      // Started at once, so writes can be queued right after construction.
      writingThread.start();
   }

   /**
    * Reads available data from stream into buffer, preceded by a 4 byte count of the bytes read.
    * @param receiveBuffer
    * @return Number of bytes that are read.
    */
   public int recieve(ByteArrayBuffer receiveBuffer) throws IOException {
      // Remembers where this call's data starts, so the count can be written there afterwards.
      final int bytesCount = receiveBuffer.bytesCount;
      // Reserves four placeholder bytes for the count before the data is read in after them.
      receiveBuffer.put(0);
      final int putCount = receiveBuffer.put(dataInputStream);

      if(putCount==0){
         // Nothing was available: rewinding bytesCount drops the placeholder, leaving the content
         // as it was (capacity may have grown).
         receiveBuffer.bytesCount = bytesCount;
         return 0;
      }

      // Example: with 10 bytes held and 6 available, the placeholder sits at 10..13 and the data
      // at 14..19. bytesCount is rewound to 10, put writes 6 there, then bytesCount is restored to
      // 20.
      final int bytesCountAfterRead = receiveBuffer.bytesCount;
      receiveBuffer.bytesCount = bytesCount;
      receiveBuffer.put(putCount);
      receiveBuffer.bytesCount = bytesCountAfterRead;
      return putCount;
   }

   private class WritingThread extends Thread {

      /**
       * Set to false by close() while holding lockObject.
       */
      boolean shouldRun = true;

      @Override
      public void run() {
         while(shouldRun){
            synchronized (lockObject){
               // Loop rather than a single wait, so a wakeup without new data goes back to
               // waiting, until close() stops the thread.
               while(!dataToSendAvailable && shouldRun){
                  try {
                     lockObject.wait();
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
               // Takes the whole shelf at once, so several writes made during the previous send go
               // out in one socket write.
               sendBuffer.reset();
               sendBuffer.put(dataShelf.data,0,dataShelf.bytesCount);
               dataShelf.reset();
               dataToSendAvailable = false;
            }
            try {
               // When close() wakes the thread, this pass still runs once before the outer loop
               // ends.
               dataOutputStream.write(sendBuffer.data,0,sendBuffer.bytesCount);
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }


   public void close(){
      // The flag is set and the notify sent under the lock, so the waiting thread wakes and sees
      // shouldRun false.
      synchronized (lockObject){
         writingThread.shouldRun = false;
         lockObject.notify();
      }
      try {
         socket.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      if(dataInputStream !=null) {
         try {
            dataInputStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if(dataOutputStream !=null) {
         try {
            dataOutputStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Send an integer to server
    * @param data Integer to send as 4 bytes.
    */
   public void write(int data){
      synchronized (lockObject){
         // Queued as four bytes, lowest first.
         dataShelf.put(data);
         dataToSendAvailable = true;
         lockObject.notify();
      }

   }

   public void write(byte[] data){
      synchronized (lockObject){
         dataShelf.put(data);
         dataToSendAvailable = true;
         lockObject.notify();
      }
   }

   public void write(String s){
      synchronized (lockObject){
         // Uses the platform default charset; the trailing 0 byte marks where the string ends.
         dataShelf.put(s.getBytes());
         dataShelf.put((byte) 0);
         dataToSendAvailable = true;
         lockObject.notify();
      }
   }


   /**
    * Growable byte array: bytesCount is the write end, and readPointer is a separate cursor for
    * the get methods. Both start at 0.
    */
   public static class ByteArrayBuffer {
      byte[] data= new byte[4];
      int bytesCount =0;
      int readPointer =0;

      private void doubleCapacity() {
         byte[] newData = new byte[data.length*2];
         System.arraycopy(data,0, newData,0, data.length);
         data = newData;
      }

      public void put(byte a){
         if(bytesCount ==data.length)
            doubleCapacity();
         data[bytesCount++] = a;
      }

      public void put(int a) {
         // Grows at most once, by doubling, before four bytes are written.
         if((bytesCount +3) >= data.length){
            byte[] newData = new byte[data.length*2];
            System.arraycopy(data,0, newData,0, data.length);
            data = newData;
         }
         // Little-endian order, matching what getInt reassembles.
         data[bytesCount++] = (byte) (a);
         data[bytesCount++] = (byte) (a >>> 8);
         data[bytesCount++] = (byte) (a >>> 16);
         data[bytesCount++] = (byte) (a >>> 24);
      }

      public void put(float a) {
         // Stores the float's IEEE bit pattern in the same byte order as put(int), so getFloat
         // rebuilds the same value.
         int num = Float.floatToIntBits(a);
         if((bytesCount +3) >= data.length){
            byte[] newData = new byte[data.length*2];
            System.arraycopy(data,0, newData,0, data.length);
            data = newData;
         }
         data[bytesCount++] = (byte) (num);
         data[bytesCount++] = (byte) (num >> 8);
         data[bytesCount++] = (byte) (num >> 16);
         data[bytesCount++] = (byte) (num >> 24);
      }

      public void put(byte[] arr){
         put(arr,0, arr.length);
      }
      public void put(ByteArrayBuffer byteArrayBuffer){
         put(byteArrayBuffer.data,0, byteArrayBuffer.bytesCount);
      }

      public void put(byte[] arr,int offset,int putLength){
         int i =0;
         // Finds the smallest shift whose capacity exceeds the needed size. Example: length 4,
         // bytesCount 3, putLength 10 needs 13, so i becomes 2 and capacity becomes 16.
         while(bytesCount +putLength >= data.length<<i){
            i++;
         }
         if(i!=0){
            final byte[] newData = new byte[data.length<<i];
            System.arraycopy(data,0, newData,0, data.length);
            data = newData;
         }
         // System.arraycopy throws if offset and putLength run past the end of arr.
         System.arraycopy(arr,offset, data, bytesCount,putLength);
         bytesCount += putLength;
      }

      public int put(InputStream inputStream) throws IOException {
         // available() counts bytes readable without blocking; when it is 0 the buffer is left
         // untouched.
         final int readCount = inputStream.available();
         if(readCount==0)
            return 0;

         int i =0;
         while(bytesCount +readCount >= data.length<<i){
            i++;
         }
         if(i!=0){
            final byte[] newData = new byte[data.length<<i];
            System.arraycopy(data,0, newData,0, data.length);
            data = newData;
         }
         // read may return fewer bytes than requested, so the actual count is both added and
         // returned.
         int bytesRead = inputStream.read(data, bytesCount, readCount);
         bytesCount +=bytesRead;
         return bytesRead;
      }

      public int put(InputStream inputStream,int count) throws IOException {
         final int readCount = inputStream.available();
         if(readCount==0)
            return 0;

         // Reads no more than the caller's count, even if more is available.
         final int okCount = count > readCount ? readCount : count ;


         int i =0;
         while(bytesCount +okCount >= data.length<<i){
            i++;
         }
         if(i!=0){
            final byte[] newData = new byte[data.length<<i];
            System.arraycopy(data,0, newData,0, data.length);
            data = newData;
         }
         int bytesRead = inputStream.read(data, bytesCount, okCount);
         bytesCount +=bytesRead;
         return bytesRead;
      }

      /**
       * Keeps the array and its capacity; only the counters are zeroed, so the memory is reused.
       */
      public void reset(){
         bytesCount =0;
         readPointer =0;
      }

      public void resetReadPointer(){
         // Allows the same content to be read again from the start.
         readPointer =0;
      }

      public byte getByte() {
         return data[readPointer++];
      }

      public int getInt(){
         // Masking with 0xff stops negative bytes from sign-extending into the higher bits.
         int b=(data[readPointer++]& 0xff);
         b|=(data[readPointer++]&0xff)<<8;
         b|=(data[readPointer++]&0xff)<<16;
         b|=(data[readPointer++]&0xff)<<24;
         return b;
      }

      public float getFloat(){
         int b=(data[readPointer++]& 0xff);
         b|=(data[readPointer++]&0xff)<<8;
         b|=(data[readPointer++]&0xff)<<16;
         b|=(data[readPointer++]&0xff)<<24;
         return Float.intBitsToFloat(b);
      }
   }
}
