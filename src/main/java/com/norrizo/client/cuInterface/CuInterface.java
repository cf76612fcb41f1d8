/*
 * Sends commands to a remote unit and turns its text replies into results for callers. Most
 * methods append a JSON body or a raw value to a NetworkCommands prefix, send it through
 * Globals.connectionManager, and parse the reply with Globals.gson inside an anonymous
 * CuAsyncSend.ResponseHandler. The outcome goes to the caller's CuResponseHandler through
 * applyHandler as a result plus a flag that is true for any failure: no reply, an error-prefixed
 * reply, a parse exception or a status other than OK. In most commands a reply starting with
 * "Error:Forbidden" first demotes Globals.currentUser and sends a local broadcast. getAll also
 * writes the parsed data back through Globals.updateCuData.
 */
package com.norrizo.client.cuInterface;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.Globals;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.camera.DiscoveredCamera;
import com.norrizo.client.cuInterface.protocol.AddTimerResponse;
import com.norrizo.client.cuInterface.protocol.AddUnitParams;
import com.norrizo.client.cuInterface.protocol.AddressResponse;
import com.norrizo.client.cuInterface.protocol.AttachResponse;
import com.norrizo.client.cuInterface.protocol.BackupsListResponse;
import com.norrizo.client.cuInterface.protocol.CommunicationParams;
import com.norrizo.client.cuInterface.protocol.CuStatusResponse;
import com.norrizo.client.cuInterface.protocol.GetVersionResponse;
import com.norrizo.client.cuInterface.protocol.NetworkCommands;
import com.norrizo.client.cuInterface.protocol.SetHolidayParams;
import com.norrizo.client.cuInterface.protocol.UnitItemBase;
import com.norrizo.client.cuInterface.protocol.UnitItemOperation;
import com.norrizo.client.cuInterface.protocol.UnitItemResponse;
import com.norrizo.client.cuInterface.protocol.UnitItemValue;
import com.norrizo.client.cuInterface.protocol.UnitItemValueResponse;
import com.norrizo.client.cuInterface.protocol.ir.AddIRCommandParams;
import com.norrizo.client.cuInterface.protocol.ir.DeleteIRCommandParams;
import com.norrizo.client.cuInterface.protocol.ir.GetListResponse;
import com.norrizo.client.cuInterface.protocol.ir.GetPhysicalIRListResponse;
import com.norrizo.client.cuInterface.protocol.ir.LearnIRCommandParams;
import com.norrizo.client.cuInterface.protocol.ir.LearnIRCommandResponse;
import com.norrizo.client.cuInterface.protocol.users.AddDevicesParams;
import com.norrizo.client.cuInterface.protocol.users.CreateUserResponse;
import com.norrizo.client.cuInterface.protocol.users.DeleteDeviceParams;
import com.norrizo.client.cuInterface.protocol.users.RegisterDeviceParams;
import com.norrizo.client.cuInterface.protocol.users.RegisterDeviceResponse;
import com.norrizo.client.cuInterface.protocol.users.UpdateUserParams;
import com.norrizo.client.cuInterface.protocol.users.UserParams;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.client.network.NetworkListenerInterface;
import com.norrizo.client.network.NetworkManager;
import com.norrizo.client.wizards.model.MoveIRCommandParams;
import com.norrizo.data.BroadCastMessage;
import com.norrizo.data.CuData;
import com.norrizo.data.SingleEuStatus;
import com.norrizo.data.NorriZoZone;
import com.norrizo.data.TimerItem;
import com.norrizo.data.UnitItem;
import com.norrizo.data.users.Role;
import com.norrizo.data.users.NorriZoUser;
import com.norrizo.utils.StringTools;
import com.norrizo.utils.Tools;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Has no fields or instance state and is used only through static methods. Each command method
 * returns as soon as the send is queued. Its result arrives later through the callback, so callers
 * must not expect the handler to have run when the call returns.
 */
public class CuInterface
{
    /**
     * Reads the static timestamp that CuAsyncSend keeps for the most recent command. Every caller
     * in the process sees the same value, whichever command set it.
     */
    public static long lastCommandTime()
    {
        return CuAsyncSend.lastCommandTime;
    }

    /**
     * Discovery variant that goes through the broadcast manager instead of the connection manager.
     * The listener gets the raw network callbacks with no parsing, no error-prefix check and no
     * applyHandler wrapping.
     */
    public static void find(NetworkListenerInterface cuResponseHandler)
    {
        // Passes 4000 to the broadcast call together with the listener. The reply handling belongs
        // entirely to that listener.
        Globals.broadcastManager.broadcast(NetworkCommands.FIND_CU.value, 4000, cuResponseHandler);
    }

    /**
     * Discovery over the connection manager. Success delivers a parsed CuData, and only a reply
     * that carries a non-empty CUVersion counts as a unit that answered.
     */
    public static void find(final CuResponseHandler cuResponseHandler)
    {
        // Goes through SendCancel rather than Send, as stopAttachment and cancelIRCommand also do.
        // The command has no body and is just the FIND_CU prefix.
        Globals.connectionManager.SendCancel(NetworkCommands.FIND_CU.value, new CuAsyncSend.ResponseHandler()
        {
            // Only a null response is treated as no reply here; the isTimeout argument is not
            // read.
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "find.response->" + response);
                // The error prefix check on the next branch is case-sensitive, so only a reply
                // starting with lowercase "error:" is handed back as a failure string. Any other
                // text goes on to JSON parsing.
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                {
                    try
                    {
                        // Gson throws on malformed JSON, and the catch below turns that into a
                        // null failure. For an empty reply Gson returns null, which the next check
                        // treats as a failure.
                        CuData responseInstance = Globals.gson.fromJson(response, CuData.class);
                        // For example, a reply of {"CUVersion":""} parses but fails here, so the
                        // handler gets the raw text with the failure flag. A reply of
                        // {"CUVersion":"1.2"} yields a CuData success.
                        if (responseInstance == null || StringTools.isNullOrEmpty(responseInstance.CUVersion))
                            applyHandler(cuResponseHandler, response, true);
                        else
                            applyHandler(cuResponseHandler, responseInstance, false);
                    } catch (Exception e)
                    {
                        // The exception is logged but not passed on: the handler gets null with
                        // the failure flag, the same as when there is no reply at all.
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sends a new address for the unit to use. When ipAddress is null only the port is sent.
     * Success delivers the parsed AddressResponse object rather than the reply text.
     */
    public static void setCUAddress(String ipAddress, int port, final CuResponseHandler cuResponseHandler)
    {
        String commandJson;

        if (ipAddress != null)
            commandJson = String.format("{\"ip\":\"%s\", \"port\":%d}", ipAddress, port);
        else
            commandJson = String.format("{\"port\":%d}",  port);

        // The JSON is appended straight after the command prefix with no separator added here. Any
        // separator the protocol needs must already be part of NetworkCommands.SET_ADDRESS.value.
        Globals.connectionManager.Send(NetworkCommands.SET_ADDRESS.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                {
                    try
                    {
                        AddressResponse addressResponse = Globals.gson.fromJson(response, AddressResponse.class);
                        // Success requires both a parsed object and status OK. A reply that parses
                        // with any other status is passed back as raw text with the failure flag.
                        if (addressResponse != null && addressResponse.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, addressResponse, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Same SET_ADDRESS command, but it takes the address from a CentralUnitLocal and always sends
     * both ip and port. It parses the reply as a plain CuStatusResponse and, on success, hands
     * back the raw reply string instead of a parsed object.
     */
    public static void setCUAddress(CentralUnitLocal centralUnit, final CuResponseHandler cuResponseHandler)
    {
        // centralUnit must be non-null, or reading its fields throws before anything is sent. A
        // null ip field is formatted as the text null inside the quotes.
        String commandJson = String.format("{\"ip\":\"%s\", \"port\":%d}", centralUnit.ip, centralUnit.port);

        Globals.connectionManager.Send(NetworkCommands.SET_ADDRESS.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        // Only the status field is checked. The handler receives the unparsed
                        // reply string in both the success and the failure case.
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Serialises the whole CommunicationParams object with Gson as the command body. Any field
     * Gson includes becomes part of the protocol message.
     */
    public static void setCommunicationParams(CommunicationParams communicationParams, final CuResponseHandler cuResponseHandler)
    {
        // Gson writes the literal "null" for a null argument, so a null communicationParams still
        // sends a command rather than failing locally.
        String commandJson = Globals.gson.toJson(communicationParams);

        Globals.connectionManager.Send(NetworkCommands.SET_COMMUNICATION_PARAMS.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        // Success passes the reply string, not the parsed CuStatusResponse.
                        // Handlers for this command must parse it again if they need fields beyond
                        // the status.
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Fetches the unit's full data set and stores it globally. The handler is only told whether
     * that worked: on success it gets the raw JSON string, and the parsed CuData reaches only
     * Globals.updateCuData.
     */
    public static void getAll(final CuResponseHandler cuResponseHandler)
    {
        // Uses the two-argument Send, so no explicit extra value is passed, unlike attachNewUnit
        // or getStatistics.
        Globals.connectionManager.Send(NetworkCommands.GET_ALL.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                {
                    try
                    {
                        CuData responseInstance = Globals.gson.fromJson(response, CuData.class);
                        if (responseInstance == null)
                            applyHandler(cuResponseHandler, null, true);
                        else
                        {
                            // The address already held for the current unit replaces whatever CUIP
                            // the reply carried. This happens before update() and updateCuData, so
                            // both see the local address. When no current unit is set, the parsed
                            // value is left as it is.
                            if (Globals.currentCentralUnit != null)
                                responseInstance.CUIP = Globals.currentCentralUnit.CUIP;
                            responseInstance.update();
                            // Runs before the handler, so by the time the caller's callback fires,
                            // the global data has already been replaced.
                            Globals.updateCuData(responseInstance);
                            //Apply response handler
                            applyHandler(cuResponseHandler, response, false);
                        }
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sends a unit operation serialised by Gson. Success is a reply whose status parses as OK, and
     * the handler then gets the reply string.
     */
    public static void performUnitOperation(UnitItemOperation operation, final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "performUnitOperation");
        String commandJson = Globals.gson.toJson(operation);

        Globals.connectionManager.Send(NetworkCommands.UNIT_OPERATION.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                // Here the error check lowercases the reply first, so "Error:..", "ERROR:.." and
                // "error:.." all count as failures. The forbidden check inside stays
                // case-sensitive.
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    // Only the exact prefix "Error:Forbidden" demotes the user. A reply such as
                    // "error:forbidden" still fails, but it leaves the role and the broadcast
                    // alone. The demotion runs before the handler, so the handler sees the new
                    // role.
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        // Returning a status other than OK is reported the same way as an error
                        // prefix, with the raw text and the failure flag.
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Starts pairing a new unit. Success delivers the parsed AttachResponse, and the only test is
     * that its type field is non-zero.
     */
    public static void attachNewUnit(final CuResponseHandler cuResponseHandler)
    {
        // Passes 35000 to the three-argument Send overload, a larger value than the 10000 or 13000
        // used by other commands, while the remote side waits for a unit.
        Globals.connectionManager.Send(NetworkCommands.ATTACH.value, 35000, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        AttachResponse responseInstance = Globals.gson.fromJson(response, AttachResponse.class);
                        // A reply that parses with type 0, such as {} where Gson leaves the int at
                        // its default, is reported as a failure with the raw text.
                        if (responseInstance != null && responseInstance.type != 0)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Ends a pairing started by attachNewUnit and is sent through SendCancel. The reply is plain
     * text rather than JSON, and no error prefix or forbidden handling is applied.
     */
    public static void stopAttachment(final CuResponseHandler cuResponseHandler)
    {
        Globals.connectionManager.SendCancel(NetworkCommands.STOP_ATTACHMENT.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else
                {
                    try
                    {
                        // Matches "OK" in any letter case, so "ok" also succeeds. Any other text,
                        // including an error string, is handed back with the failure flag.
                        if (response.equalsIgnoreCase("OK"))
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Adds a unit using any object Gson can serialise as the body. Success delivers the parsed
     * UnitItemResponse.
     */
    public static void addNewUnit(Object addUnitParams, final CuResponseHandler cuResponseHandler)
    {
        // The parameter is typed Object, so nothing here checks its shape. The body is whatever
        // Gson produces for the runtime type passed in.
        String commandJson = Globals.gson.toJson(addUnitParams);
        Log.d("NorriZoApp", "addNewUnit(commandJson)->" + commandJson);

        Globals.connectionManager.Send(NetworkCommands.ADD_NEW_UNIT.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        UnitItemResponse responseInstance = Globals.gson.fromJson(response, UnitItemResponse.class);
                        // Unlike most commands, the failure path also passes the parsed
                        // UnitItemResponse, not the raw text. When parsing returned null, the
                        // handler gets null with the failure flag.
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, responseInstance, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sends an edited unit definition as Gson JSON. It follows the same status-only check as
     * performUnitOperation and passes the reply string on success.
     */
    public static void updateUnit(AddUnitParams addUnitParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(addUnitParams);
        Log.d("NorriZoApp", "updateUnit(commandJson)->" + commandJson);

        Globals.connectionManager.Send(NetworkCommands.UPDATE_UNIT.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Deletes a unit identified by its unitId and type. The body is built by string concatenation
     * rather than Gson.
     */
    public static void deleteUnit(UnitItem unitItem, final CuResponseHandler cuResponseHandler)
    {
        // For unitId 5 and type 3 the body is {"unitId":5,"type":3}. unitItem must be non-null, or
        // this line throws before sending.
        String commandJson = "{\"unitId\":" + unitItem.unitId + ",\"type\":" + unitItem.type + "}";
        Globals.connectionManager.Send(NetworkCommands.DELETE_UNIT.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sends the full zone object serialised by Gson. Success is a parsed status of OK, and the
     * reply string goes to the handler.
     */
    public static void updateZone(NorriZoZone norriZoZone, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(norriZoZone);

        Globals.connectionManager.Send(NetworkCommands.UPDATE_ZONE.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Deletes a zone by id alone; no other zone field is sent.
     */
    public static void deleteZone(NorriZoZone norriZoZone, final CuResponseHandler cuResponseHandler)
    {
        // A zone with id 7 produces {"id":7}. A null norriZoZone throws here.
        String commandJson = "{\"id\":" + norriZoZone.id + "}";
        Globals.connectionManager.Send(NetworkCommands.DELETE_ZONE.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Creates a timer from the serialised TimerItem. Success hands back the parsed
     * AddTimerResponse, so the caller can read what the unit returned. Failure gives the raw text.
     */
    public static void addTimer(TimerItem timerItem, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(timerItem);

        Globals.connectionManager.Send(NetworkCommands.CREATE_TIMER.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        AddTimerResponse responseInstance = Globals.gson.fromJson(response, AddTimerResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sends the whole TimerItem to update an existing timer. Only the status is checked, and on
     * success the handler gets the reply string.
     */
    public static void updateTimer(TimerItem timerItem, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(timerItem);

        Globals.connectionManager.Send(NetworkCommands.UPDATE_TIMER.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Deletes a timer by its timerId only.
     */
    public static void deleteTimer(TimerItem timerItem, final CuResponseHandler cuResponseHandler)
    {
        // A timerId of 12 gives {"timerId":12}.
        String commandJson = "{\"timerId\":" + timerItem.timerId + "}";
        Globals.connectionManager.Send(NetworkCommands.DELETE_TIMER.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Requests per-unit statistics as a JSON array. Success delivers a SingleEuStatus[] array, and
     * a reply of [] gives a zero-length array that still counts as success.
     */
    public static void getStatistics(final CuResponseHandler cuResponseHandler)
    {
        // Passes 50000, the largest value here apart from the 120000 used by registerDevice,
        // backup and restore.
        Globals.connectionManager.Send(NetworkCommands.GET_STATISTICS.value, 50000, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                // This command checks only the lowercase "error:" prefix and has no forbidden
                // handling, so an "Error:Forbidden" reply goes to JSON parsing.
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                {
                    try
                    {
                        SingleEuStatus[] responseInstance = Globals.gson.fromJson(response, SingleEuStatus[].class);
                        if (responseInstance != null)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Asks for one unit's status. Success delivers a single parsed SingleEuStatus.
     */
    public static void getUnitStatus(UnitItem unitItem, final CuResponseHandler cuResponseHandler)
    {
        // The body has the same {"unitId":..,"type":..} shape as deleteUnit. For unitId 5 and type
        // 3 it is {"unitId":5,"type":3}.
        String commandJson = "{\"unitId\":" + unitItem.unitId + ",\"type\":" + unitItem.type + "}";
        Globals.connectionManager.Send(NetworkCommands.GET_UNIT_STATUS.value + commandJson, 10000, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("getUnitStatus", "response->" + response);
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                {
                    try
                    {
                        SingleEuStatus responseInstance = Globals.gson.fromJson(response, SingleEuStatus.class);
                        // Only a null parse is rejected here; no status field is checked, so any
                        // JSON object counts as success.
                        if (responseInstance != null)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sets the unit's name by appending the text directly after the prefix, without JSON or
     * quoting.
     */
    public static void defineCentralUnitName(String name, final CuResponseHandler cuResponseHandler)
    {
        // A name of Home sends SET_NAME.value followed by Home. A null name is appended as the
        // text null.
        Globals.connectionManager.Send(NetworkCommands.SET_NAME.value + name, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sends the current time together with a zone offset and a display name for the zone.
     */
    public static void setTimeIntervalSince1970(TimeZone timeZone, String timeZoneName, final CuResponseHandler cuResponseHandler)
    {
        // getTimeInMillis returns milliseconds since the epoch, which is the same whatever zone
        // the Calendar uses. Only the offset on the next line depends on timeZone.
        long utcTimestamp = Calendar.getInstance(timeZone).getTimeInMillis();
        // The offset comes from Tools, looked up by the zone's ID string, not by
        // timeZone.getOffset. Its unit and sign are whatever that helper returns.
        int offset = Tools.getTimeZoneOffsetByName(timeZone.getID());

        // With a timestamp of 1000, an offset of 120 and the name UTC+2, the body is {"time":1000,
        // "timeZone":120, "timeZoneName":"UTC+2"}.
        String commandJson = String.format("{\"time\":%d, \"timeZone\":%d, \"timeZoneName\":\"%s\"}", utcTimestamp, offset, timeZoneName);

        Log.d("NorriZoApp", "command->" + commandJson);
        Globals.connectionManager.Send(NetworkCommands.SET_TIME.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sends the RESET_ALL command with no body. Success is a parsed status of OK, and the reply
     * string goes to the handler.
     */
    public static void formatCentralUnit(final CuResponseHandler cuResponseHandler)
    {
        Globals.connectionManager.Send(NetworkCommands.RESET_ALL.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Turns statistics gathering on or off by appending a single digit to the command prefix.
     */
    public static void gatherStatistics(boolean gatherStats, final CuResponseHandler cuResponseHandler)
    {
        // true appends 1 and false appends 0, so gatherStatistics(true) sends GATHER_STATS.value
        // followed by 1.
        Globals.connectionManager.Send(NetworkCommands.GATHER_STATS.value + (gatherStats ? 1 : 0), new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    // The reply is compared as plain text with no JSON parsing, and the match is
                    // case-sensitive. Only exactly "OK" succeeds, unlike stopAttachment, which
                    // also accepts "ok".
                    if (response.equals("OK"))
                        applyHandler(cuResponseHandler, response, false);
                    else
                        applyHandler(cuResponseHandler, response, true);
                }
            }
        });
    }

    /**
     * Reads whether statistics gathering is on. Success delivers a Boolean rather than a string.
     */
    public static void getGatherStatistics(final CuResponseHandler cuResponseHandler)
    {
        Globals.connectionManager.Send(NetworkCommands.GET_GATHER_STATS.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    // "1" gives Boolean true and "0" gives Boolean false, both as successes. Any
                    // other reply, such as "2" or "" or a trailing newline, is a failure carrying
                    // the raw text.
                    if (response.equals("1"))
                        applyHandler(cuResponseHandler, true, false);
                    else if (response.equals("0"))
                        applyHandler(cuResponseHandler, false, false);
                    else
                        applyHandler(cuResponseHandler, response, true);
                }
            }
        });
    }

    /**
     * Checks local state only, without sending anything. The handler runs synchronously, before
     * this method returns, and it always receives null as the result.
     */
    public static void checkDeviceRegistration(final CuResponseHandler cuResponseHandler)
    {
        // When no current unit is selected, the check fails with the failure flag.
        if (Globals.currentCentralUnit == null)
            applyHandler(cuResponseHandler, null, true);
        else
        {
            // Both certificates must be present and non-empty. If either is null or empty the
            // result is a failure.
            if (StringTools.isNullOrEmpty(Globals.currentCentralUnit.deviceCertificate) || StringTools.isNullOrEmpty(Globals.currentCentralUnit.cuCertificate))
                applyHandler(cuResponseHandler, null, true);
            else
                applyHandler(cuResponseHandler, null, false);
        }
    }

    /**
     * Creates a user from the serialised UserParams. The parsed CreateUserResponse is delivered
     * both when its status is OK and when it is not, with the flag showing which.
     */
    public static void createNewUser(UserParams userParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(userParams);
        Log.d("NorriZoApp", "command->" + commandJson);

        Globals.connectionManager.Send(NetworkCommands.CREATE_USER.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "response->" + response);
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CreateUserResponse responseInstance = Globals.gson.fromJson(response, CreateUserResponse.class);
                        // The raw reply string is delivered only when Gson returned null, for
                        // example for an empty reply.
                        if (responseInstance != null)
                        {
                            if (responseInstance.status == CuStatusResponse.OperationStatus.OK)
                                applyHandler(cuResponseHandler, responseInstance, false);
                            else
                                applyHandler(cuResponseHandler, responseInstance, true);
                        } else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Updates a user, and success needs nothing more than a reply without an error prefix. The
     * reply is not parsed, and its text is passed through unchanged.
     */
    public static void updateUser(UpdateUserParams userParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(userParams);
        Log.d("NorriZoApp", "updateUser.commandJson->" + commandJson);

        Globals.connectionManager.Send(NetworkCommands.UPDATE_USER.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "updateUser.response->" + response);
                // Here a set isTimeout flag also counts as failure, even when some response text
                // came with it.
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                    applyHandler(cuResponseHandler, response, false);
            }
        });
    }

    /**
     * Deletes a user by email. The email is sent as bare text after the prefix, not as JSON.
     */
    public static void deleteUser(NorriZoUser userToDelete, final CuResponseHandler cuResponseHandler)
    {
        // Formatting with "%s" gives the same text as the email itself. A null email becomes the
        // four characters null.
        String commandJson = String.format("%s", userToDelete.email);
        Log.d("NorriZoApp", "deleteUser.commandJson->" + commandJson);

        Globals.connectionManager.Send(NetworkCommands.DELETE_USER.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "deleteUser.response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    CuStatusResponse statusResponse = Globals.gson.fromJson(response, CuStatusResponse.class);
                    // Success means only that the reply parsed into a CuStatusResponse. Its status
                    // field is not checked here, so the handler must inspect it.
                    if (statusResponse != null)
                        applyHandler(cuResponseHandler, statusResponse, false);
                    else
                        applyHandler(cuResponseHandler, response, true);
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's record over a given NetworkManager, using the four-argument
     * Send overload. Success delivers a parsed NorriZoUser.
     */
    public static void getUserInfo(NetworkManager networkManager, final CuResponseHandler cuResponseHandler)
    {
        // Passes 10000 together with the explicit networkManager. The overload below fills that in
        // with the connection manager's default.
        Globals.connectionManager.Send(NetworkCommands.GET_USER.value, 10000, networkManager, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "getUserInfo.response->" + response);
                // The error prefix check after this one is case-sensitive and has no forbidden
                // handling. Only a lowercase "error:" reply is a failure string, and other text
                // goes on to parsing.
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                {
                    try
                    {
                        NorriZoUser user = Globals.gson.fromJson(response, NorriZoUser.class);
                        if (user != null)
                            applyHandler(cuResponseHandler, user, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Convenience overload that uses the default network manager from Globals.connectionManager.
     */
    public static void getUserInfo(final CuResponseHandler cuResponseHandler)
    {
        getUserInfo(Globals.connectionManager.getDefaultNetworkManager(), cuResponseHandler);
    }

    /**
     * Lists all users as a NorriZoUser[] array. A reply of [] is a successful empty list.
     */
    public static void getUserList(final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "getUserList->");

        Globals.connectionManager.Send(NetworkCommands.GET_USERS_LIST.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        // Gson reads the reply as a top-level JSON array. An object reply such as
                        // {"status":..} throws, and the catch turns that into a null failure.
                        NorriZoUser[] usersList = Globals.gson.fromJson(response, NorriZoUser[].class);
                        if (usersList != null)
                            applyHandler(cuResponseHandler, usersList, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Removes a device from a user. The body is built with String.format and both fields are
     * quoted.
     */
    public static void deleteDevice(DeleteDeviceParams deleteDeviceParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = String.format("{\"userEmail\":\"%s\", \"deviceId\":\"%s\"}", deleteDeviceParams.userEmail, deleteDeviceParams.deviceId);
        Log.d("NorriZoApp", "deleteDevice.command->" + commandJson);

        // Passes 13000 to the three-argument Send overload.
        Globals.connectionManager.Send(NetworkCommands.DELETE_DEVICE.value + commandJson, 13000, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "deleteDevice.response->" + response);

                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    CuStatusResponse statusResponse = Globals.gson.fromJson(response, CuStatusResponse.class);
                    // isTimeout is known to be false here, because the first branch handles true.
                    // The parsed CuStatusResponse is therefore passed as a success without any
                    // status check.
                    applyHandler(cuResponseHandler, statusResponse, isTimeout);
                }
            }
        });
    }

    /**
     * Adds devices to a user. The reply is parsed into CreateUserResponse, the same type
     * createNewUser uses.
     */
    public static void addDevice(AddDevicesParams addDevicesParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(addDevicesParams);
        Log.d("NorriZoApp", "addDevice.command->" + commandJson);

        Globals.connectionManager.Send(NetworkCommands.ADD_DEVICES.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "addDevice.response->" + response);

                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CreateUserResponse responseInstance = Globals.gson.fromJson(response, CreateUserResponse.class);
                        // The failure path also passes the parsed object, which can be null,
                        // instead of the raw text. Handlers must allow for a null result when the
                        // flag is set.
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, responseInstance, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Registers this device with the unit. Success delivers the parsed RegisterDeviceResponse, and
     * a non-OK status delivers the same object with the failure flag.
     */
    public static void registerDevice(RegisterDeviceParams registerDeviceParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(registerDeviceParams);
        Log.d("NorriZoApp", "command->" + commandJson);

        // Passes 120000, the largest value used here, which backUpCUData and
        // restoreCUDataFromBackUp share.
        Globals.connectionManager.Send(NetworkCommands.REGISTER_DEVICE.value + commandJson, 120000, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        RegisterDeviceResponse responseInstance = Globals.gson.fromJson(response, RegisterDeviceResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, responseInstance, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sets a PIN by appending it directly after the prefix. The log line above records only the
     * method name, not the PIN.
     */
    public static void definePINCode(String pinCode, final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "definePINCode->");

        // A PIN of 1234 sends SET_PIN.value followed by 1234. A null PIN is appended as null.
        Globals.connectionManager.Send(NetworkCommands.SET_PIN.value + pinCode, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Requests the version of one unit given by its numeric id. Success delivers the parsed
     * GetVersionResponse.
     */
    public static void getEUVersion(int euId, final CuResponseHandler cuResponseHandler)
    {
        // euId 4 gives {"unitId":4}.
        String commandJson = "{\"unitId\":" + euId + "}";
        Log.d("NorriZoApp", "getEUVersion->" + commandJson);

        Globals.connectionManager.Send(NetworkCommands.GET_EU_VERSION.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        GetVersionResponse responseInstance = Globals.gson.fromJson(response, GetVersionResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Requests a version with no body and parses it into the same GetVersionResponse type as
     * getEUVersion.
     */
    public static void getAPVersion(final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "getAPVersion->");

        Globals.connectionManager.Send(NetworkCommands.GET_AP_VERSION.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        GetVersionResponse responseInstance = Globals.gson.fromJson(response, GetVersionResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Asks the unit to create a backup under the given name, which is appended as raw text after
     * the prefix.
     */
    public static void backUpCUData(String name, final CuResponseHandler cuResponseHandler)
    {
        // Passes 120000, as restoreCUDataFromBackUp and registerDevice do.
        Globals.connectionManager.Send(NetworkCommands.BACKUP_CU.value + name, 120000, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "backUpCUData.response->" + response);
                // A set isTimeout flag counts as failure here, even if some text arrived with it.
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Fetches the stored backups. The parsed BackupsListResponse is delivered only when its status
     * is OK; otherwise the handler gets the raw reply text.
     */
    public static void getBackupsList(final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "getBackupsList->");
        Globals.connectionManager.Send(NetworkCommands.BACKUPS_LIST.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        BackupsListResponse responseInstance = Globals.gson.fromJson(response, BackupsListResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Restores unit data from the backup with the given name. It uses the same 120000 value and
     * the same status-only check as backUpCUData.
     */
    public static void restoreCUDataFromBackUp(String name, final CuResponseHandler cuResponseHandler)
    {
        Globals.connectionManager.Send(NetworkCommands.RESTORE_CU.value + name, 120000, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "restoreCUDataFromBackUp.response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sends a default period value as Gson JSON of the UnitItemValue. Success is a parsed status
     * of OK, and the reply string goes to the handler.
     */
    public static void setDefaultPeriodTimedSwitch(UnitItemValue unitItemValue, final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "setDefaultPeriodTimedSwitch");
        // The same UnitItemValue serialisation is used by the read command below. The two differ
        // only in the command prefix.
        String commandJson = Globals.gson.toJson(unitItemValue);
        Globals.connectionManager.Send(NetworkCommands.SET_TIMED_DEFAULT.value + commandJson, new CuAsyncSend.ResponseHandler()

        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, response, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }
    
    /**
     * Reads a default period, sending the serialised UnitItemValue to pick the item. Success
     * delivers a parsed UnitItemValueResponse.
     */
    public static void getDefaultPeriodTimedSwitch(UnitItemValue unitItemValue, final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "setDefaultPeriodTimedSwitch");
        String commandJson = Globals.gson.toJson(unitItemValue);
        Globals.connectionManager.Send(NetworkCommands.GET_TIMED_DEFAULT.value + commandJson, new CuAsyncSend.ResponseHandler()

        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        UnitItemValueResponse responseInstance = Globals.gson.fromJson(response, UnitItemValueResponse.class);
                        // The parsed object is also passed on failure, which may be null. The raw
                        // text is not handed back here.
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, responseInstance, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Starts learning an infrared command. Success delivers a parsed LearnIRCommandResponse.
     */
    public static void learnNewIRCommand(LearnIRCommandParams learnIRCommandParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(learnIRCommandParams);

        // Passes 32000 to the three-argument Send overload. A cancelIRCommand call is sent
        // separately through SendCancel.
        Globals.connectionManager.Send(NetworkCommands.LEARN_IR_COMMAND.value + commandJson, 32000, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "LEARN_IR_COMMAND.response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        LearnIRCommandResponse responseInstance = Globals.gson.fromJson(response, LearnIRCommandResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Deletes an infrared command. On success this passes the parsed CuStatusResponse object
     * rather than the reply string.
     */
    public static void deleteIRCommand(DeleteIRCommandParams deleteIRCommandParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(deleteIRCommandParams);

        Globals.connectionManager.Send(NetworkCommands.DELETE_IR_COMMAND.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "DELETE_IR_COMMAND.response->" + response);

                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        // Unlike the status commands that pass the raw reply on success, the IR
                        // commands, moveZone and setHoliday all hand over the parsed
                        // CuStatusResponse.
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Adds an infrared command from the serialised AddIRCommandParams. Success delivers the parsed
     * CuStatusResponse.
     */
    public static void addNewIRCommand(AddIRCommandParams addIRCommandParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(addIRCommandParams);

        Globals.connectionManager.Send(NetworkCommands.NEW_IR_COMMAND.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "NEW_IR_COMMAND.response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Edits an infrared command. It reuses AddIRCommandParams as the body but sends the
     * UPDATE_IR_COMMAND prefix.
     */
    public static void editIRCommand(AddIRCommandParams addIRCommandParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(addIRCommandParams);

        Globals.connectionManager.Send(NetworkCommands.UPDATE_IR_COMMAND.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "UPDATE_IR_COMMAND.response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Moves an infrared command using the serialised MoveIRCommandParams. Only a parsed status of
     * OK counts as success.
     */
    public static void moveIRCommand(MoveIRCommandParams moveIRCommandParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(moveIRCommandParams);

        Globals.connectionManager.Send(NetworkCommands.MOVE_IR_COMMAND.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "MOVE_IR_COMMAND.response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Cancels an infrared command through SendCancel with no body. A JSON status of OK counts as
     * success.
     */
    public static void cancelIRCommand(final CuResponseHandler cuResponseHandler)
    {
        Globals.connectionManager.SendCancel(NetworkCommands.CANCEL_IR_COMMAND.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("NorriZoApp", "CANCEL_IR_COMMAND.response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Requests full details for a set of unit items. Success delivers a parsed GetListResponse.
     */
    public static void getListFullUnitItems(Vector<UnitItemBase> unitItems, final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "getListFullUnitItems");

        // Gson writes a Vector as a JSON array, so two items become [{..},{..}] and an empty
        // Vector sends [].
        String commandJson = Globals.gson.toJson(unitItems);

        Globals.connectionManager.Send(NetworkCommands.GET_FULL_UNITS_LIST.value + commandJson, new CuAsyncSend.ResponseHandler()

        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        GetListResponse responseInstance = Globals.gson.fromJson(response, GetListResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, responseInstance, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }
    
    /**
     * Requests the infrared item types that are supported, with no body. Success and non-OK status
     * both deliver the parsed GetPhysicalIRListResponse, with the flag telling them apart.
     */
    public static void getSupportPhysicalIRItems( final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "getSupportPhysicalIRItems");
        Globals.connectionManager.Send(NetworkCommands.GET_PHYSICAL_IR_ITEMS.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        GetPhysicalIRListResponse responseInstance = Globals.gson.fromJson(response, GetPhysicalIRListResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, responseInstance, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sends a free-form terminal line and hands back whatever text comes back, without parsing it.
     */
    public static void sendTerminalCommand(String command, final CuResponseHandler cuResponseHandler)
    {
        // The prefix is the literal "TERM " with a trailing space rather than a NetworkCommands
        // value. A command of ls sends "TERM ls".
        Globals.connectionManager.Send("TERM " + command, 10000, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                Log.d("Term", "response->" + response);

                // Any non-null reply without a lowercase "error:" prefix is a success, including
                // an empty string.
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                    applyHandler(cuResponseHandler, response, false);
            }
        });
    }

    /**
     * Single exit point for nearly every result. The third argument reaches the handler's
     * isTimeout parameter and is true for any failure, not only timeouts.
     */
    private static void applyHandler(CuResponseHandler cuResponseHandler, Object response, boolean isTimeout)
    {
        // A null handler is allowed, and the result is then dropped without any error.
        if (cuResponseHandler != null)
            cuResponseHandler.onReceive(response, isTimeout);
    }

    //Demotes the current user to a plain user and broadcasts the forbidden error locally.
    private static void handleForbiddenResponse()
    {
        // Globals.currentUser must be non-null, or this line throws inside the response callback
        // and the caller's handler is never reached.
        Globals.currentUser.role = Role.User;
        // The action string must match the one that local receivers register for, or the message
        // goes nowhere.
        Intent intent = new Intent("norrizo-local-broadcast-messages");
        // The sb-source extra carries the same "Error:Forbidden" text that triggered this call, so
        // receivers can tell what caused it.
        intent.putExtra("sb-source", "Error:Forbidden");
        BroadCastMessage broadCastMessage = new BroadCastMessage("Error:Forbidden");
        // The message object travels as the sb-param extra next to the plain-string source.
        intent.putExtra("sb-param", broadCastMessage);
        // LocalBroadcastManager delivers only inside this app's process and needs the application
        // instance held in NorriZoApp.app.
        LocalBroadcastManager.getInstance(NorriZoApp.app).sendBroadcast(intent);
    }

    /**
     * Moves a zone using the serialised MoveObjectParams. It logs through OrLogger rather than Log
     * and hands the parsed CuStatusResponse over on success.
     */
    public static void moveZone(MoveObjectParams moveObjectParams, final CuResponseHandler cuResponseHandler)
    {
        // MoveObjectParams is used without an import, so it resolves within this package.
        String commandJson = Globals.gson.toJson(moveObjectParams);

        Globals.connectionManager.Send(NetworkCommands.MOVE_ZONE.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                OrLogger.debug("MOVE_ZONE_COMMAND.response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Sets holiday parameters from the serialised SetHolidayParams. It checks timeout and
     * forbidden replies, and only a status of OK is a success.
     */
    public static void setHoliday(SetHolidayParams setHolidayParams, final CuResponseHandler cuResponseHandler)
    {
        String commandJson = Globals.gson.toJson(setHolidayParams);

        Globals.connectionManager.Send(NetworkCommands.SET_HOLIDAY_COMMAND.value + commandJson, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                OrLogger.debug("SET_HOLIDAY_COMMAND.response->" + response);
                if (response == null || isTimeout)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.toLowerCase().startsWith("error:"))
                {
                    if (response.startsWith("Error:Forbidden"))
                        handleForbiddenResponse();
                    applyHandler(cuResponseHandler, response, true);
                } else
                {
                    try
                    {
                        CuStatusResponse responseInstance = Globals.gson.fromJson(response, CuStatusResponse.class);
                        if (responseInstance != null && responseInstance.status == CuStatusResponse.OperationStatus.OK)
                            applyHandler(cuResponseHandler, responseInstance, false);
                        else
                            applyHandler(cuResponseHandler, response, true);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }

    /**
     * Asks the unit to discover cameras. Success delivers a DiscoveredCamera[] array, which is
     * empty for a reply of [].
     */
    public static void cameraDiscovery(final CuResponseHandler cuResponseHandler)
    {
        Log.d("NorriZoApp", "comeraDiscovery");
        Globals.connectionManager.Send(NetworkCommands.CAMERA_DISCOVERY.value, new CuAsyncSend.ResponseHandler()
        {
            @Override
            public void onReceive(String response, boolean isTimeout)
            {
                // Only the lowercase "error:" prefix is recognised, and there is no forbidden
                // handling. Other error text goes to parsing and fails there.
                if (response == null)
                    applyHandler(cuResponseHandler, null, true);
                else if (response.startsWith("error:"))
                    applyHandler(cuResponseHandler, response, true);
                else
                {
                    try
                    {
                        DiscoveredCamera[] cameras = Globals.gson.fromJson(response, DiscoveredCamera[].class);
                        // A null parse, for example from an empty reply, is reported as a null
                        // failure rather than with the raw text.
                        if (cameras == null)
                            applyHandler(cuResponseHandler, null, true);
                        else
                            applyHandler(cuResponseHandler, cameras, false);
                    } catch (Exception e)
                    {
                        OrLogger.exception(e);
                        applyHandler(cuResponseHandler, null, true);
                    }
                }
            }
        });
    }
}
