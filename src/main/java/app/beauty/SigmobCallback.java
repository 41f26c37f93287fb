/*
 * One object implements four callback interfaces, and kind chooses a route where two handlers
 * differ. Extra data goes to Sigmob.g for kind 2 and to splash.f.o for any other kind. The ready
 * pair goes to z.u for kind 3 and to z.t otherwise, and z keeps it as the last pair. Update flags
 * always go to Sigmob.f, and the view visitor returns whether the view has focus.
 */
package app.beauty;

import android.view.View;

import com.sigmob.sdk.Sigmob;
import com.sigmob.sdk.base.common.ad;
import com.sigmob.sdk.base.o_2;
import com.sigmob.sdk.mraid.v;
import com.sigmob.sdk.nativead.z;

import io.flutter.util.ViewUtils;

 public final class SigmobCallback implements o_2.a_2,ad.a_2,com.sigmob.sdk.mraid.h.b_2,ViewUtils.ViewVisitor{
        public final int kind;

        public SigmobCallback(int kind){
            this.kind=kind;
        }
        @Override
        public void onAddExtra(Object obj){
            switch(kind){
                case 2:
                    Sigmob.g(obj);
                    break;
                default:
                    com.sigmob.sdk.splash.f.o(obj);
            }
        }

        @Override
        public void onReady(v mraidView,com.sigmob.sdk.base.common.v commonView){
            switch(kind){
                case 3:
                    z.u(mraidView,commonView);
                    break;
                default:
                    z.t(mraidView,commonView);
            }
        }

        @Override
        public void onUpdate(boolean value){
            Sigmob.f(value);
        }

        @Override
        public boolean run(View view){
            return view.hasFocus();
        }
    }
