package com.gallalia.gk.model.medal;

//======领取勋章奖励=======
public class AccpetMedalResult {
}
