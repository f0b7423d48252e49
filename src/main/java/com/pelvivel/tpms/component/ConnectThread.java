/*
 * Opens a classic RFCOMM link on its own thread, because connect() blocks. run sets state 1,
 * creates and connects the socket, and publishes it and its streams into service fields. It then
 * either starts the reader thread or re-arms it through keepAlive, sets state 2 and sends
 * cmdQuery. Each failing step closes what it opened and calls service.disconnect.
 */
package com.pelvivel.tpms.component;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.miri.android.comm.LogUtil;

import java.io.IOException;

class ConnectThread
        extends Thread
{
    private BluetoothDevice device;
    final MyBTService service;

    public ConnectThread(MyBTService service, BluetoothDevice device)
    {
        this.service = service;
        this.device = device;
    }

    /**
     * Closes whatever socket the service holds at the time; an IOException is only logged.
     */
    public void closeSocket()
    {
        try
        {
            if (service.socket != null) {
                service.socket.close();
            }
        }
        catch (IOException e)
        {
            LogUtil.error("close socket fail：" + e);
        }
    }

    @Override
    public void run()
    {
        service.setState(1);
        BluetoothSocket newSocket;
        try
        {
            // Creates a secure socket that is found through SDP by sppUuid.
            newSocket = device.createRfcommSocketToServiceRecord(MyBTService.sppUuid);
        }
        catch (IOException e)
        {
            LogUtil.error("create RfcommSocket  fail" + e);
            e.printStackTrace();
            service.disconnect();
            return;
        }
        try
        {
            LogUtil.debug("start connect...");
            newSocket.connect();
            LogUtil.debug("debug F");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            try
            {
                newSocket.close();
            }
            catch (IOException closeException)
            {
                closeException.printStackTrace();
            }
            service.disconnect();
            return;
        }
        LogUtil.debug("connect ok:" + device.getName());
        // The socket is published only after connect succeeds, so a failed attempt never leaves it
        // in service.socket.
        service.socket = newSocket;
        try
        {
            service.outputStream = service.socket.getOutputStream();
            LogUtil.debug("debug G");
            service.inputStream = service.socket.getInputStream();
            LogUtil.debug("debug H");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            service.disconnect();
            try
            {
                service.socket.close();
            }
            catch (IOException closeException)
            {
                closeException.printStackTrace();
            }
            // The fields are nulled so no half-set socket and stream pair stays on the service.
            service.socket = null;
            service.outputStream = null;
            service.inputStream = null;
            return;
        }
        LogUtil.debug("stream get ok:" + device.getName());
        // A Thread can be started only once, so readerThread starts on the first success. Later
        // connections only set keepAlive to resume its read loop.
        if (!service.connectedOnce)
        {
            service.readerThread.start();
            service.connectedOnce = true;
        }
        else
        {
            service.keepAlive = true;
        }
        service.setState(2);
        // cmdQuery is the first frame sent once the state is 2.
        service.write(CommandFrames.cmdQuery);
    }
}
